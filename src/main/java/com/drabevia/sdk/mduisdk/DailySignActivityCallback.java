/*
 * Shows a sign-list load in DailySignActivity's adapter and load view. There is no refresh layout,
 * so null is passed, and a failure passes a null list so the error view shows.
 */
package com.drabevia.sdk.mduisdk;

import com.drabevia.sdk.mduisdk.model.AdData2;

import java.util.List;

public class DailySignActivityCallback implements ListCallback {
    private final DailySignActivity activity;

    public DailySignActivityCallback(DailySignActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(List<AdData2> list) {
        ListCallback.show(activity.adapter, activity.loadView, null, list, false);
    }

    @Override
    public void onFailure(String msg) {
        ListCallback.show(activity.adapter, activity.loadView, null, null, false);
    }
}
