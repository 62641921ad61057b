package com.drabevia.sdk.mdsdk;

/**
 * CPL 列表回调 (AdLoader.requestCplList 的参数; SDK 里没有调用方)
 */
public interface GetCplListListener {
}
