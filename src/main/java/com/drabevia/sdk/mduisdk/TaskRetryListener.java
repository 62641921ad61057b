package com.drabevia.sdk.mduisdk;

import android.view.View;

public class TaskRetryListener implements View.OnClickListener {
    private final WeChatTaskActivity host;

    public TaskRetryListener(WeChatTaskActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.loadData();
    }
}
