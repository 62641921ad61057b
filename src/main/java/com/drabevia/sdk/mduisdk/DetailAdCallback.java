package com.drabevia.sdk.mduisdk;

/** The status of a WeChat task: when it is done, its result shows; while it is not, nothing does. */
public class DetailAdCallback implements ResultCallback {
    private final WeChatTaskDetailActivity activity;

    public DetailAdCallback(WeChatTaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String msg) {
        activity.helper.show(msg);
    }

    @Override
    public void onFailure(String msg) {
    }
}
