/*
 * Handles the system download-complete broadcast for downloads this SDK started, looked up by
 * download id in AdManager's maps of file names, ad ids and parameters. It queries DownloadManager
 * for the final status and removes the ad's download task whether the download succeeded or not.
 * Success is reported through a SubmitTask on TaskExecutor, and then the APK is installed from a
 * fixed folder under the public Downloads directory. Broadcasts whose id is not in the file-name
 * map are ignored.
 */
package com.drabevia.sdk.mduisdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

import com.drabevia.sdk.mduisdk.util.AppUtils;
import com.drabevia.sdk.mduisdk.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class CompleteReceiver extends BroadcastReceiver {
    /**
     * Fetched lazily on the first handled broadcast; queryDownloadStatus depends on it being set
     * before it runs.
     */
    private DownloadManager downloadManager;

    @Override
    public void onReceive(final Context context, Intent intent) {
        //获得消息的ID
        long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        AppUtils.log("DownloadReceiver", "completeDownloadId:" + completeDownloadId);
        Map<Long, String> idMap = AdManager.getInstance(context).getDownloadFileNames();
        if (idMap.get(completeDownloadId) != null) {
            if (downloadManager == null) {
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            Map<Long, Integer> map = AdManager.getInstance(context).getDownloadAdIds();
            int adid = map.get(completeDownloadId);
            // Any status other than STATUS_SUCCESSFUL, including -1 when the query finds no row,
            // takes the failure branch.
            int status = queryDownloadStatus(completeDownloadId);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                String from = "";
                String packageName = "";
                Map<Long, Map<String, String>> paramsMap = AdManager.getInstance(context).getDownloadParams();
                // AdManager's defaults apply only when a parameter map exists but lacks the key;
                // with no map for this id, the initial empty strings are sent instead.
                if (paramsMap.get(completeDownloadId) != null) {
                    Map<String, String> params = paramsMap.get(completeDownloadId);
                    from = params.get("from");
                    packageName = params.get("packageName");
                }
                SubmitTask st = new SubmitTask(context, "" + adid, Constants.DOWNLOAD_SUCCESS, from != null ? from : AdManager.defaultFrom,
                        packageName != null ? packageName : AdManager.defaultPackageName);
                TaskExecutor.execute(st);
                AppUtils.log("mdsdk", "submit code 下载成功" + Constants.DOWNLOAD_SUCCESS);
                DebugLog.log("submit code 下载成功" + Constants.DOWNLOAD_SUCCESS);
                // Ad ids of 0 or below are never passed to removeDownloadTask.
                if (adid > 0) {
                    AdManager.getInstance(context).removeDownloadTask(adid);
                }

                String realFileName = idMap.get(completeDownloadId);
                if (realFileName != null) {
                    //文件保存的路径
                    String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                            + File.separator + "external_files";
                    String savePath = saveDir + File.separator + realFileName;
                    // The stored file name is joined to saveDir, so a name such as "../x.apk",
                    // which resolves outside external_files, fails this check and nothing is
                    // installed.
                    if (isInsideDir(saveDir, savePath)) {
                        Toast.makeText(context, "下载成功，开始安装", Toast.LENGTH_SHORT).show();
                        AppUtils.installApk(context, savePath);
                    }
                }
            } else {
                if (adid > 0) {
                    AdManager.getInstance(context).removeDownloadTask(adid);
                }
                //下载失败
            }
        }
    }

    /**
     * Returns true only when path's canonical form starts with dir's canonical form plus a
     * separator; the separator stops a sibling such as external_files2 from matching. An
     * IOException while resolving either path gives false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the COLUMN_STATUS of the first matching row, or -1 when the cursor is null or empty;
     * the finally block closes the cursor on every path.
     */
    private int queryDownloadStatus(long id) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }
}
