package com.drabevia.sdk.mduisdk;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.drabevia.sdk.mduisdk.customview.LoadView;
import com.drabevia.sdk.mduisdk.model.AdData2;

import java.util.List;

/** The answer to a task-list request, on the main thread. */
public interface ListCallback {
    void onSuccess(List<AdData2> list);

    void onFailure(String msg);

    /**
     * Shows a load's tasks (null when the load failed) in place of the list's, or after them for a
     * next page; then the list, or the empty state, or the error with its retry button.
     */
    static void show(DailySignAdapter adapter, LoadView loadView, SwipeRefreshLayout refreshLayout,
                     List<AdData2> list, boolean append) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (list != null) {
            if (append) {
                adapter.addData(adapter.getItemCount(), list);
            } else {
                adapter.setData(list);
            }
            adapter.refresh();
        }
        if (!adapter.isEmpty()) {
            loadView.setVisibility(View.GONE);
        } else if (list == null) {
            loadView.showError();
        } else {
            loadView.showEmpty();
        }
    }
}
