/*
 * Ends a load of WeChatTaskActivity's list and clears its loading flag either way.
 * ListCallback.show then replaces the rows with the new tasks; after a failure it keeps the old
 * rows and shows the error only when there are none.
 */
package com.drabevia.sdk.mduisdk;

import com.drabevia.sdk.mduisdk.model.AdData2;

import java.util.List;

public class TaskLoadCallback implements ListCallback {
    private final WeChatTaskActivity activity;

    public TaskLoadCallback(WeChatTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(List<AdData2> list) {
        activity.loading = false;
        ListCallback.show(activity.adapter, activity.loadView, activity.refreshLayout, list, false);
    }

    @Override
    public void onFailure(String msg) {
        activity.loading = false;
        ListCallback.show(activity.adapter, activity.loadView, activity.refreshLayout, null, false);
    }
}
