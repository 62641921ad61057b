/*
 * Passes the shown task's account name, with the label 公众号, to the activity's copyAndOpenWeChat;
 * the activity's item must be set before the first click.
 */
package com.drabevia.sdk.mduisdk;

import android.view.View;

/** Copies the official account's name and opens WeChat. */
public class CopyNoClickListener implements View.OnClickListener {
    private final WeChatTaskDetailActivity activity;

    public CopyNoClickListener(WeChatTaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.copyAndOpenWeChat("公众号", activity.item.getAccountName());
    }
}
