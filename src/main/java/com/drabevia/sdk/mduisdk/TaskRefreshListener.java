package com.drabevia.sdk.mduisdk;

import android.support.v4.widget.SwipeRefreshLayout;

public class TaskRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final WeChatTaskActivity host;

    public TaskRefreshListener(WeChatTaskActivity host) {
        this.host = host;
    }

    @Override
    public void onRefresh() {
        host.loadData();
    }
}
