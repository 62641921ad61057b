package com.drabevia.sdk.mduisdk;

import android.view.View;

import com.drabevia.sdk.mduisdk.model.AdData2;
import com.drabevia.sdk.mduisdk.util.AppUtils;
import com.drabevia.sdk.mduisdk.util.ToastUtils;

/**
 * Copies the keyword and shows the search guide, when the market app is there (or the task's app
 * was installed during the task); an app installed before the task cannot count. Without the
 * market app, offers to download it once.
 */
public class CopyKeywordClickListener implements View.OnClickListener {
    private final MarketDetailActivity activity;

    public CopyKeywordClickListener(MarketDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AdData2 adData = activity.adData;
        if (AppUtils.isAppInstalled(activity, activity.appPackage)) {
            if (adData.getInstalled() == 1) {
                activity.overlayShown = true;
                copyAndGuide(adData);
            } else {
                ToastUtils.show(activity, CountButtonClickListener.REINSTALL);
            }
        } else if (AppUtils.isAppInstalled(activity, adData.getMarketPackage())) {
            activity.overlayShown = false;
            copyAndGuide(adData);
        } else if (!activity.downloadReady) {
            activity.installDialog.show();
        } else {
            ToastUtils.show(activity, "应用市场没有安装好哟");
        }
    }

    private void copyAndGuide(AdData2 adData) {
        TaskExecutor.execute(new SubmitTask(activity, adData.getId(), "4", activity.appPackage));
        activity.copyToClipboard("keyword", activity.keyword);
        activity.taskMonitor.show(adData.getRank() + "", activity.logoUrl);
    }
}
