/*
 * Download callbacks keyed by task id; AdManager calls onDownloadSuccess and onDownloadFail when a
 * completion broadcast arrives.
 */
package com.drabevia.sdk.mdsdk;

/**
 * 应用下载回调, id 为广告 id
 */
public interface AppDownloadListener {
  void onDownloadStart(String id);

  void onDownloadFail(String id);

  void onDownloadSuccess(String id);

  void onProgressUpdate(String id, int progress);
}
