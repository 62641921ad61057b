/*
 * On each swipe-to-refresh gesture, calls the fragment's loadSignData; nothing in this class stops
 * the spinner.
 */
package com.drabevia.sdk.mduisdk;

import android.support.v4.widget.SwipeRefreshLayout;

public class DailySignRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final DailySignFragment host;

    public DailySignRefreshListener(DailySignFragment host) {
        this.host = host;
    }

    @Override
    public void onRefresh() {
        host.loadSignData();
    }
}
