package com.drabevia.sdk.mduisdk;

import android.support.v4.widget.SwipeRefreshLayout;

public class WallRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final WallListFragment host;

    public WallRefreshListener(WallListFragment host) {
        this.host = host;
    }

    @Override
    public void onRefresh() {
        host.loadData(false);
    }
}
