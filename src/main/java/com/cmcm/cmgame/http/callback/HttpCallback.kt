/*
 * Callback of one HTTP request; implementers must supply onFailure and onSuccess, and the other
 * hooks do nothing by default.
 */
package com.cmcm.cmgame.http.callback

/**
 * HttpManager 的请求回调，在 OkHttp 的线程上调用
 */
interface HttpCallback {
    fun onStart() {}

    fun onFailure(code: Int, e: Exception)

    fun onFinish() {}

    fun onCancel() {}

    fun onSuccess(
        body: String,
        fromCache: Boolean,
        store: () -> Unit,
        cacheKey: () -> String,
        needCache: Boolean,
    )
}
