/*
 * Launches the package named by the CPL activity's packageName, read at click time, so it follows
 * whatever value the activity holds by then.
 */
package com.drabevia.sdk.mduisdk;

import android.view.View;

import com.drabevia.sdk.mduisdk.util.AppUtils;

/** Opens the installed game of a CPL page. */
public class CplBottomClickListener implements View.OnClickListener {
    private final CplWebViewActivity activity;

    public CplBottomClickListener(CplWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.launchApp(activity, activity.packageName);
    }
}
