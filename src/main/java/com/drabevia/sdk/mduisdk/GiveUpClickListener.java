/*
 * Reports status 3 for the task and then asks AdManager to cancel it. Only a successful cancel
 * shows a toast and finishes the screen.
 */
package com.drabevia.sdk.mduisdk;

import android.view.View;
import android.widget.Toast;

/** Gives the market task up; once the server has cancelled it, the screen closes. */
public class GiveUpClickListener implements View.OnClickListener {
    private final MarketDetailActivity activity;

    public GiveUpClickListener(MarketDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The report runs on TaskExecutor and is queued before the server answers, so it goes out
        // even when the cancel fails.
        TaskExecutor.execute(new SubmitTask(activity, activity.adData.getId(), "3", activity.appPackage));
        AdManager.getInstance(activity).cancelTask(activity.adData, new ResultCallback() {
            @Override
            public void onSuccess(String msg) {
                Toast.makeText(activity, "任务已取消", Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }
}
