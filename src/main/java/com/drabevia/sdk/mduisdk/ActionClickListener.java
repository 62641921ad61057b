package com.drabevia.sdk.mduisdk;

import android.view.View;

import com.drabevia.sdk.mduisdk.model.AdData2;
import com.drabevia.sdk.mduisdk.util.AppUtils;
import com.drabevia.sdk.mduisdk.util.ToastUtils;

/**
 * The task's button, while the task is open (a sign task on its date only): opens the app when it
 * is installed, else downloads it (reported as from "sign" or the wall).
 */
public class ActionClickListener implements View.OnClickListener {
    private final WallListDetailActivity activity;
    private final AdData2 adData;

    public ActionClickListener(WallListDetailActivity activity, AdData2 adData) {
        this.activity = activity;
        this.adData = adData;
    }

    @Override
    public void onClick(View v) {
        if (!activity.taskDone) {
            return;
        }
        if (AppUtils.isAppInstalled(activity, adData.getPackageName())) {
            AppUtils.launchApp(activity, adData.getPackageName());
        } else {
            ToastUtils.show(activity, "开始下载" + adData.getName());
            AdManager.getInstance(activity).download(activity, adData.getUrl(), adData.getName(), adData.getId(),
                    activity.isSignTask ? "sign" : AdManager.defaultFrom, adData.getPackageName());
        }
    }
}
