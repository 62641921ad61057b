package com.drabevia.sdk.mduisdk;

import android.view.View;

/** Copies the text to send to the official account and opens WeChat. */
public class CopyAnClickListener implements View.OnClickListener {
    private final WeChatTaskDetailActivity activity;

    public CopyAnClickListener(WeChatTaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.copyAndOpenWeChat("文字", activity.item.getCopyText());
    }
}
