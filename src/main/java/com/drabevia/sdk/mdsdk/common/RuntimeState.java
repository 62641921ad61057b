/*
 * Holds global state that the listener thread and the screens both touch; volatile makes each
 * write visible to other threads at once, but a read followed by a write is not atomic.
 */
package com.drabevia.sdk.mdsdk.common;

import com.drabevia.sdk.mdsdk.DownloadInfo;

/**
 * 监听线程与界面共享的状态: 前台的应用和页面, 当前计时的任务
 */
public class RuntimeState {
  public static volatile String topActivity = "";
  public static volatile String topPackage = "";
  /**
   * Starts as an empty DownloadInfo instead of null, so getCurrent() returns null only after
   * setCurrent(null).
   */
  private static volatile DownloadInfo current = new DownloadInfo();

  public static DownloadInfo getCurrent() {
    return current;
  }

  public static void setCurrent(DownloadInfo info) {
    current = info;
  }
}
