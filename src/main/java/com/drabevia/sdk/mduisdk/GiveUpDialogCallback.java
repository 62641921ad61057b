package com.drabevia.sdk.mduisdk;

import com.drabevia.sdk.mduisdk.util.AppUtils;
import com.drabevia.sdk.mduisdk.util.ToastUtils;

/** Confirmed: gives up the other running market task by applying for this one (offering the market app when it is missing). */
public class GiveUpDialogCallback implements DialogListener {
    private final MarketDetailActivity activity;

    public GiveUpDialogCallback(MarketDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        if (AppUtils.isAppInstalled(activity, activity.appPackage) && activity.adData.getInstalled() == 0) {
            ToastUtils.show(activity, CountButtonClickListener.REINSTALL);
        } else {
            CountButtonClickListener.apply(activity);
        }
        if (!AppUtils.isAppInstalled(activity, activity.adData.getMarketPackage())) {
            activity.installDialog.show();
        }
        TaskExecutor.execute(new SubmitTask(activity, activity.adData.getId(), "2", activity.appPackage));
    }

    @Override
    public void onCancel() {
    }
}
