package com.drabevia.sdk.mduisdk;

public class TaskScrollListener extends LoadMoreListener {
    private final WeChatTaskActivity host;

    public TaskScrollListener(WeChatTaskActivity host) {
        this.host = host;
    }

    @Override
    void onBottom() {
        host.loadData();
    }
}
