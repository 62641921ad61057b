package com.drabevia.sdk.mduisdk;

import com.drabevia.sdk.mduisdk.util.AppUtils;

/** Starts the search (with usage access): the market, the countdown, the monitor and, where allowed, the hint window. */
public class MarketTaskCallback implements TaskMonitor.Listener {
    private final MarketDetailActivity activity;

    public MarketTaskCallback(MarketDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartSearch() {
        if (!activity.taskMonitor.checkUsageAccess()) {
            return;
        }
        activity.openMarketSearch(activity.keyword, activity.adData.getMarketPackage());
        activity.startCountdown();
        activity.startMonitor();
        if (AppUtils.canDrawOverlays(activity)) {
            activity.showFloatView();
        }
        activity.taskMonitor.dismiss();
    }
}
