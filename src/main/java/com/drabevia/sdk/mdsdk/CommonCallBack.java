package com.drabevia.sdk.mdsdk;

/**
 * 请求回调: onSuccess 带服务器的应答, onFailure(msg) 带服务器的提示, onFailure() 为网络异常
 */
public interface CommonCallBack {
  void onSuccess(String response);

  void onFailure(String msg);

  void onFailure();
}
