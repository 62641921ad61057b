package com.drabevia.sdk.mduisdk;

public class WallScrollListener extends LoadMoreListener {
    private final WallListFragment host;

    public WallScrollListener(WallListFragment host) {
        this.host = host;
    }

    @Override
    void onBottom() {
        host.loadData(true);
    }
}
