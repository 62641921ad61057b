/*
 * Reads the activity's appPackage at click time, so it follows any later change to that field, and
 * launches that app through AppUtils.
 */
package com.drabevia.sdk.mduisdk;

import android.view.View;

import com.drabevia.sdk.mduisdk.util.AppUtils;

/** Opens the task's app when it is installed. */
public class OpenMarketClickListener implements View.OnClickListener {
    private final MarketDetailActivity activity;

    public OpenMarketClickListener(MarketDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With the task's app absent, the click does nothing: no download, toast or report.
        if (AppUtils.isAppInstalled(activity, activity.appPackage)) {
            AppUtils.launchApp(activity, activity.appPackage);
        }
    }
}
