/*
 * Collects a method, URL and body, turns them into an OkHttp Request and hands it to
 * HttpManager.enqueue on execute. url must be called before execute, because reading the lateinit
 * requestUrl first throws UninitializedPropertyAccessException. GET appends queryParams to the
 * URL. POST wraps the body in a JSON envelope and adds signature and access-key headers. The
 * companion loads the native library when the class is first initialized, so it is present before
 * signing runs.
 */
package com.cmcm.cmgame.http

import android.net.Uri
import android.text.TextUtils

import com.cmcm.cmgame.http.callback.HttpCallback
import com.cmcm.cmgame.util.AppConfig
import com.gm.commonlib.gpvm

import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

class RequestBuilder(private val method: HttpMethod) {
    private val queryParams: MutableMap<String, String> = mutableMapOf()
    private lateinit var requestUrl: String
    private var flags: Int = 0
    private var body = ""

    fun url(url: String): RequestBuilder {
        this.requestUrl = url
        return this
    }

    fun body(param: String): RequestBuilder {
        body = param
        return this
    }


    fun execute(callback: HttpCallback?) {
        HttpManager.enqueue(buildRequest(), callback, flags)
    }

    private fun buildRequest(): Request {
        return when (method) {
            HttpMethod.GET -> buildGetRequest()
            HttpMethod.POST -> buildPostRequest()
        }
    }

    private fun buildGetRequest(): Request {
        val builder = Request.Builder()
        // buildUpon keeps any query already in requestUrl, and appendQueryParameter encodes each
        // key and value.
        val urlBuilder = Uri.parse(requestUrl).buildUpon()

        for (entry in queryParams.entries) {
            urlBuilder.appendQueryParameter(entry.key, entry.value)
        }

        val url = urlBuilder.build().toString()

        return builder.url(url).get().build()
    }

    private fun buildPostRequest(): Request {
        // Wraps the body as {"common":<body>}; an empty body becomes {"common":{}}.
        val data = "{\"common\":${body.ifEmpty { "{}" }}}"
        val builder = Request.Builder()

        if (TextUtils.isEmpty(data).not()) {
            // The signature header is computed natively from the request data
            val secret =
                gpvm.stringFromJNI(data, data.length)
            val accessKey = AppConfig.getAppId() + ":" + "YOUR_ACCESS_KEY"
            val mt: MediaType? =
                MediaType.parse("application/octet-stream")

            val body: RequestBody = RequestBody.create(mt, data)
            builder.post(body)
                .addHeader("X-Md5-Secret", secret).addHeader(
                    "X-Access-Key",
                    accessKey
                )
        }
        return builder.url(requestUrl).build()
    }

    companion object {
        init {
            System.loadLibrary("native-gamesdk")
        }
    }

}
