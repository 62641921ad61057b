/*
 * Handles one page of WallListActivity's task list by writing straight into that activity's
 * fields. Both paths clear its loading flag and pass the outcome to ListCallback.show; a failure
 * passes a null list.
 */
package com.drabevia.sdk.mduisdk;

import com.drabevia.sdk.mduisdk.model.AdData2;

import java.util.List;

/** A page of WallListActivity's tasks; a next page that failed or was empty is asked again next time. */
public class AdListCallback implements ListCallback {
    private final WallListActivity activity;
    private final boolean loadMore;

    public AdListCallback(WallListActivity activity, boolean loadMore) {
        this.activity = activity;
        this.loadMore = loadMore;
    }

    @Override
    public void onSuccess(List<AdData2> list) {
        // Cleared first so that the activity can start another load from the result handler.
        activity.loading = false;
        if (loadMore && list.isEmpty()) {
            // Undoes the page increment the caller made before asking, so the same page number is
            // requested next time; a first-page result never changes page.
            activity.page--;
        }
        ListCallback.show(activity.adapter, activity.loadView, activity.refreshLayout, list, loadMore);
    }

    @Override
    public void onFailure(String msg) {
        activity.loading = false;
        if (loadMore) {
            activity.page--;
        }
        ListCallback.show(activity.adapter, activity.loadView, activity.refreshLayout, null, loadMore);
    }
}
