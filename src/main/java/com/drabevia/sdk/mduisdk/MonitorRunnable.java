package com.drabevia.sdk.mduisdk;

import android.text.TextUtils;

import com.drabevia.sdk.mduisdk.util.AppUtils;
import com.drabevia.sdk.mduisdk.util.ToastUtils;

/**
 * Every 5 seconds, while the task's app is in front (the last app seen coming to the front), counts
 * 5 seconds of use; reports the app's install once, and when the task's time is reached reports it
 * and completes the task, which ends the watch.
 */
public class MonitorRunnable implements Runnable {
    private final MarketDetailActivity activity;

    public MonitorRunnable(MarketDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String foreground = activity.getForegroundPackage(activity);
        if (!TextUtils.isEmpty(foreground)) {
            activity.extraInfo = foreground;
        }
        if (activity.appPackage != null && activity.appPackage.equals(activity.extraInfo)) {
            String id = activity.adData.getId();
            if (!activity.overlayShown && AppUtils.isAppInstalled(activity, activity.appPackage)) {
                activity.overlayShown = true;
                TaskExecutor.execute(new SubmitTask(activity, id, "6", activity.appPackage));
                activity.adData.setInstalled(1);
            }
            activity.elapsedSeconds += 5;
            if (activity.elapsedSeconds >= activity.taskCount) {
                TaskExecutor.execute(new SubmitTask(activity, id, "7", activity.appPackage));
                AdManager.getInstance(activity).completeTask(activity.adData, new ResultCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        ToastUtils.show(activity, "任务完成");
                        activity.promptDialog.show(msg);
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.show(activity, msg);
                    }
                });
                return;
            }
        }
        activity.handler.postDelayed(this, 5000);
    }
}
