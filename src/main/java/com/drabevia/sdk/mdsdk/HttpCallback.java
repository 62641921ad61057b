/*
 * Receives the outcome of an HTTP request: onResponse with the wrapped result on success, or
 * onError with the exception.
 */
package com.drabevia.sdk.mdsdk;

public interface HttpCallback {
  /**
   * 请求成功
   */
  void onResponse(HttpResponse response);

  /**
   * 异常
   */
  void onError(Exception e);
}
