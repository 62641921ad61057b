package com.drabevia.sdk.mduisdk;

import android.content.Context;

import com.drabevia.sdk.mduisdk.util.AppUtils;

import org.json.JSONObject;

/**
 * Reports a task's progress to the server: a step of the market task (4 arguments, from "aso") or a
 * download (5, with where it came from). When the answer says that the report finished the task, the
 * task's record goes to PendingTaskHolder for the list screens.
 */
public class SubmitTask implements Runnable {
    private final Context context;
    private final String adId;
    private final String status;
    private final String from;
    private final String packageName;

    public SubmitTask(Context context, String adId, String status, String packageName) {
        this(context, adId, status, "aso", packageName);
    }

    public SubmitTask(Context context, String adId, String status, String from, String packageName) {
        this.context = context;
        this.adId = adId;
        this.status = status;
        this.from = from;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        AdManager manager = AdManager.getInstance(context);
        try {
            JSONObject answer = new JSONObject(AppUtils.post(manager.url("report"),
                    manager.form("&id=" + adId + "&status=" + status + "&from=" + from + "&package=" + packageName)));
            if (answer.optInt("finish") == 1) {
                PendingTaskHolder.set(new AppUtils(adId, from, answer.optString("msg"), AdManager.parseList(answer)));
            }
        } catch (Exception e) {
            AppUtils.log("mduisdk", "report " + status + " failed: " + e);
        }
    }
}
