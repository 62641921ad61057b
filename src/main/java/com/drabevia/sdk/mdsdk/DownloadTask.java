/*
 * Starts one APK download through the system DownloadManager and optionally polls its progress.
 * run first checks whether the system download provider is enabled; if it is disabled, the user is
 * sent to its settings page. Otherwise run enqueues the request and records the download id, app
 * id, name and source in AdManager's maps. When a download listener exists, run also starts a
 * Handler-driven poll that reports progress until the download completes, fails or disappears. The
 * shared finished flag is what stops the poll.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public final class DownloadTask implements Runnable {
  private String url;
  private Activity activity;
  private DownloadManager downloadManager;
  String appId;
  /**
   * Id returned by DownloadManager.enqueue; it stays 0 until run has enqueued, and the poll does
   * nothing while it is 0.
   */
  long downloadId;
  /**
   * startProgressPolling posts on this without a null check, so setHandler must be called before
   * run whenever a download listener is registered.
   */
  private Handler handler;
  private String appName;
  private String from;
  private String packageName;
  /**
   * Set by the poll; once true the poll stops re-posting itself.
   */
  boolean finished;

  public DownloadTask(Activity context, String url, String appName, DownloadManager downloadManager, String appId,
      String from, String packageName) {
    this.activity = context;
    this.url = url;
    this.appName = appName;
    this.downloadManager = downloadManager;
    this.appId = appId;
    this.from = from;
    this.packageName = packageName;
  }

  /**
   * The first check runs after 500 ms and later checks run every 1000 ms on the given handler.
   * Each check reads the total and downloaded byte counts for the id. For example, 250 of 1000
   * bytes gives (250 / 1000f) * 100 = 25.
   */
  private void startProgressPolling(final Context context, final long downloadId, final String appId, final
      AppDownloadListener appDownloadListener) {
    if (downloadManager == null) {
      downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
    final DownloadManager.Query pollQuery = new DownloadManager.Query();
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        if (downloadId != 0 && pollQuery != null) {
          try {
            pollQuery.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(pollQuery);
            if (cursor != null) {
              if (cursor.moveToFirst()) {
                int totalSizeColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int downloadedColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int totalSize = cursor.getInt(totalSizeColumn);
                int bytesDl = cursor.getInt(downloadedColumn);
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int progress = (int) ((bytesDl / (float) totalSize) * 100);
                // Before the size is known, DownloadManager reports a total of -1, so 0 < -1 is
                // false. The else branch then sends nothing, because -1 is not above 100.
                if (bytesDl < totalSize) {
                  appDownloadListener.onProgressUpdate(appId, progress);
                } else {
                  if (totalSize > 100) {
                    appDownloadListener.onProgressUpdate(appId, 100);
                    finished = true;
                    if (handler != null) {
                      handler.removeCallbacksAndMessages(this);
                    }
                  }
                }
                // A failed or finished download (of any size) is not polled again
                finished |= status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_SUCCESSFUL;
              } else {
                finished = true; // removed
              }
              cursor.close();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        if (finished) {
          if (handler != null) {
            handler.removeCallbacks(this);
          }
        } else {
          handler.postDelayed(this, 1000);
        }
      }
    }, 500);
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  /**
   * String.valueOf turns null into "null". Replacing both slash kinds keeps the name a single file
   * under Downloads, so "a/b" becomes "a_b".
   */
  private static String toFileName(String name) {
    return String.valueOf(name).replace('/', '_').replace('\\', '_');
  }


  @Override public void run() {
    // An empty or null url returns silently, without any listener callback.
    if ("".equals(url) || url == null) return;
    try {
      int downloadsApplicationEnabled = activity.getPackageManager().getApplicationEnabledSetting
          ("com.android.providers.downloads");
      AppDownloadListener appDownloadListener = AdManager.getInstance(activity).getAppDownloadListener();
      if (downloadsApplicationEnabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
          downloadsApplicationEnabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
          downloadsApplicationEnabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
        // The download provider is disabled: send the user to its settings page
        try {
          Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
          activity.startActivity(intent);
          // After the settings page opens, run returns with no failure callback. Only the fallback
          // path, where the app list is shown, reports onDownloadFail.
          return;
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
          Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
          activity.startActivity(intent);
        }
        if (appDownloadListener != null) {
          appDownloadListener.onDownloadFail(appId);
        }
      } else {
        try {
          DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
          request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toFileName(appName) + ".apk");
          request.setTitle(appName);
          request.setDescription("正在下载...");
          request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
          request.setVisibleInDownloadsUi(false);
          request.setMimeType("application/vnd.android.package-archive");
          // The id is stored under its long value in the maps below but is cast to int for
          // registerDownload.
          downloadId = downloadManager.enqueue(request);
          AdManager.getInstance(activity).registerDownload((int) downloadId, appName, appId);
          AdManager.getInstance(activity).getDownloadAppIds().put(downloadId, appId);
          AdManager.getInstance(activity).getDownloadNames().put(downloadId, appName);
          Map<String, String> fromMap = new HashMap<>();
          fromMap.put("packageName", packageName);
          fromMap.put("from", from);
          AdManager.getInstance(activity).getFromMap().put(downloadId, fromMap);
          // Progress polling happens only when a listener exists.
          if (appDownloadListener != null) {
            appDownloadListener.onDownloadStart(appId);
            startProgressPolling(activity, downloadId, appId, appDownloadListener);
          }
        } catch (NullPointerException e) {
          e.printStackTrace();
          if (appDownloadListener != null) {
            appDownloadListener.onDownloadFail(appId);
          }
        }
      }
    } catch (Exception e) {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          Toast.makeText(activity, "任务不支持当前设备", Toast.LENGTH_LONG).show();
        }
      });
    }
  }
}
