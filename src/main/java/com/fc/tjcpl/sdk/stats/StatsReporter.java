/*
 * Reads the stats address from the manifest on the calling thread and returns at once when there
 * is none. Otherwise it queues a form POST of status and taskId. A single background thread sends
 * the posts one at a time in call order, and any failure is only logged, with no retry.
 */
package com.fc.tjcpl.sdk.stats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fc.tjcpl.sdk.utils.AppContextHolder;
import com.fc.tjcpl.sdk.utils.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Reports a task's download states (1 started, 2 paused, 4 install started) to the stats server. */
public final class StatsReporter {
    private static final StatsReporter INSTANCE = new StatsReporter();
    /**
     * One thread, so reports leave in the order report was called.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static StatsReporter getInstance() {
        return INSTANCE;
    }

    public void report(final int status, final String taskId) {
        final String statsUrl = statsUrl(AppContextHolder.getContext());
        if (statsUrl == null) {
            return;
        }
        sender.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(statsUrl).openConnection();
                // Ten seconds each for connecting and for reading, so an unresponsive server holds
                // up the queue for a limited time.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    // The taskId is URL-encoded for the form body; a null taskId makes encode
                    // throw, which the catch below logs.
                    out.write(("status=" + status + "&taskId=" + URLEncoder.encode(taskId, "UTF-8")).getBytes("UTF-8"));
                }
                // Reading the response code completes the request before the result is logged.
                Logger.debug("StatsReporter", "report " + status + " " + taskId + ": " + connection.getResponseCode());
            } catch (Exception e) {
                Logger.info("StatsReporter", "report failed: " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /** The server's address, the manifest meta-data TJ_STATS_URL. */
    private static String statsUrl(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data, and a missing key also
            // gives null.
            return info.metaData == null ? null : info.metaData.getString("TJ_STATS_URL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
