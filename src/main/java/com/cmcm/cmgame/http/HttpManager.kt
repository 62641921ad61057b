/*
 * Sends requests through one shared OkHttpClient and reports each outcome to an optional
 * HttpCallback. enqueue checks connectivity first and reports -101 without touching the network.
 * Otherwise OkHttp runs the call asynchronously, and ResponseCallback routes it: a successful
 * status goes to parseResponse, which reports -104 for an empty body or passes the text to
 * onSuccess, while transport errors and unsuccessful statuses go to handleFailure. onFinish
 * follows either branch.
 */
package com.cmcm.cmgame.http

import android.accounts.NetworkErrorException

import com.cmcm.cmgame.http.callback.HttpCallback
import com.cmcm.cmgame.util.AppConfig
import com.cmcm.cmgame.util.NetworkUtils

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object HttpManager {

    val errorCodes =
        intArrayOf(5101001, 5001001, 5101005)
    private val client = createClient()
    private fun createClient(): OkHttpClient {
        return OkHttpClient.Builder().build()
    }


    /**
     * Create request builder
     * @param withCommonParams   Request with common body params
     * @return request builder
     */
    fun createRequest(withCommonParams: Boolean = true): RequestBuilder {
        // Both branches build a POST; with common params the body is the CommonParams JSON, which
        // RequestBuilder later wraps under a "common" key.
        return if (withCommonParams) RequestBuilder(HttpMethod.POST).body(
            CommonParams().toJsonString()
        ) else RequestBuilder(HttpMethod.POST)
    }

    /**
     * flags is accepted but not passed on. Every path calls onStart first and onFinish last.
     */
    fun enqueue(request: Request, callback: HttpCallback?, flags: Int) {
        callback?.onStart()
        if (!NetworkUtils.isNetworkAvailable(AppConfig.getContext())) {
            callback?.onFailure(
                -101,
                NetworkErrorException("No network.")
            )
            callback?.onFinish()
            return
        }
        // needCache is false here, so the store lambda given to onSuccess returns without caching.
        client.newCall(request)
            .enqueue(ResponseCallback(request, callback, false))
    }


    @Throws(IOException::class)
    private fun parseResponse(
        request: Request,
        response: Response,
        callback: HttpCallback?,
        needCache: Boolean,
    ) {
        val body = response.body()

        // A null body and a zero-length body both end as the -104 failure; string() reads the
        // whole body at once and closes it.
        val bodyString = body?.string() ?: ""
        if (bodyString.isEmpty()) {
            callback?.onFailure(
                -104,
                RuntimeException("Response's body was empty.")
            )
        } else {
            // onSuccess gets the body text plus two lambdas: one stores the body under the request
            // URL, but only when needCache is true, and one derives a cache key from that URL.
            callback?.onSuccess(bodyString, false, onStore@{
                if (!needCache) {
                    return@onStore
                }
                storeCache(request.url().toString(), bodyString)
            }, onKey@{
                return@onKey computeCacheKey(request.url().toString())

            }, needCache)
        }
    }

    /**
     * Handle failure response.
     */
    private fun handleFailure(
        request: Request,
        response: Response?, callback: HttpCallback?, needCache: Boolean, e: IOException?,
    ) {
        // Every transport failure and HTTP error status maps to -100, the same value as CommonRes's
        // default ret.
        callback?.onFailure(-100, e ?: RuntimeException("Response was failure: " + response?.code()))
    }

    private fun computeCacheKey(url: String): String {

        return ""
    }

    private fun storeCache(url: String, body: String) {

    }

    /**
     * Bridges OkHttp's asynchronous result to HttpCallback; these methods run on OkHttp's
     * dispatcher thread, not the main thread.
     */
    private class ResponseCallback(
        private val request: Request,
        private val callback: HttpCallback?,
        private val needCache: Boolean,
    ) : Callback {
        /**
         * With no response object, the exception handed to the callback is e itself.
         */
        override fun onFailure(call: Call, e: IOException) {
            handleFailure(request, null, callback, needCache, e)
            callback?.onFinish()
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            // finally keeps onFinish last even when parseResponse throws, e.g. an IOException
            // while reading the body, which then propagates out of onResponse.
            try {
                if (response.isSuccessful) parseResponse(request, response, callback, needCache)
                else handleFailure(request, response, callback, needCache, null)
            } finally {
                callback?.onFinish()
            }
        }
    }
}
