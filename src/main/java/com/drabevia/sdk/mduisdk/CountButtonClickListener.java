package com.drabevia.sdk.mduisdk;

import android.view.View;
import android.widget.Toast;

import com.drabevia.sdk.mduisdk.model.AdData2;
import com.drabevia.sdk.mduisdk.util.AppUtils;
import com.drabevia.sdk.mduisdk.util.ToastUtils;

/**
 * Applies for the market task, which needs the market app and usage access; with another market
 * task running, asks first to give that one up. An app installed before the task cannot count.
 */
public class CountButtonClickListener implements View.OnClickListener {
    static final String REINSTALL = "系统检测到已经安装了该应用，建议卸载后到应用市场重新安装";
    private final MarketDetailActivity activity;

    public CountButtonClickListener(MarketDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AdData2 adData = activity.adData;
        if (adData.getMarketStatus() == 1) {
            activity.abandonDialog.show();
            return;
        }
        if (AppUtils.isAppInstalled(activity, activity.appPackage) && adData.getInstalled() == 0) {
            ToastUtils.show(activity, REINSTALL);
        } else if (activity.taskMonitor.checkUsageAccess()) {
            if (AppUtils.isAppInstalled(activity, adData.getMarketPackage())) {
                apply(activity);
            } else {
                activity.installDialog.show();
            }
        }
        TaskExecutor.execute(new SubmitTask(activity, adData.getId(), "2", activity.appPackage));
    }

    /** Applies; once applied the countdown runs from the task's full time and the keyword can be copied. */
    static void apply(final MarketDetailActivity activity) {
        AdManager.getInstance(activity).applyTask(activity.adData, new ResultCallback() {
            @Override
            public void onSuccess(String msg) {
                activity.countdownSeconds = activity.adData.getDuration();
                activity.startCountdown();
                activity.countButton.setEnabled(false);
                activity.adData.setStatus(1);
                activity.taskStatus = 1;
                activity.giveUpText.setVisibility(View.VISIBLE);
                activity.copyButton.setEnabled(true);
                Toast.makeText(activity, "任务申请成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.show(activity, msg);
            }
        });
    }
}
