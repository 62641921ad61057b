package com.cmcm.cmgame.util

import android.util.Log
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * 同步的 HTTP 请求，在后台线程调用
 */
object NetworkClient {
    private val client = OkHttpClient()

    /**
     * GET, or POST when a body is given. Answers the body of a 2xx response, else null; never
     * throws.
     */
    fun request(url: String, params: Map<String, String>?, headers: Map<String, String>?, body: String?): String? {
        return try {
            val httpUrl = HttpUrl.get(url).newBuilder()
            params?.forEach { (key, value) -> httpUrl.addQueryParameter(key, value) }
            call(httpUrl.toString(), headers, body)
        } catch (e: Exception) {
            Log.e("gamesdk_net", "request $url failed", e)
            null
        }
    }

    /**
     * POST of a JSON body; throws on a network error.
     */
    @JvmStatic
    fun post(url: String, headers: Map<String, String>?, json: String): String? = call(url, headers, json)

    private fun call(url: String, headers: Map<String, String>?, body: String?): String? {
        val builder = Request.Builder().url(url)
        headers?.forEach { (key, value) -> builder.addHeader(key, value) }
        if (body != null) {
            builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
        }
        client.newCall(builder.build()).execute().use { response ->
            return if (response.isSuccessful) response.body()?.string() else null
        }
    }
}
