/*
 * Delivers a sign-list load to DailySignFragment. Both answers clear its loading flag, stop the
 * refresh spinner and replace the adapter's rows; a failure passes a null list, which shows the
 * error view.
 */
package com.drabevia.sdk.mduisdk;

import com.drabevia.sdk.mduisdk.model.AdData2;

import java.util.List;

public class DailySignAdCallback implements ListCallback {
    private final DailySignFragment fragment;

    public DailySignAdCallback(DailySignFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<AdData2> list) {
        fragment.loading = false;
        ListCallback.show(fragment.adapter, fragment.loadView, fragment.refreshLayout, list, false);
    }

    @Override
    public void onFailure(String msg) {
        fragment.loading = false;
        ListCallback.show(fragment.adapter, fragment.loadView, fragment.refreshLayout, null, false);
    }
}
