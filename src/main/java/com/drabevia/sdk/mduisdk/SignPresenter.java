package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

/**
 * Shows the result of a task in a one-button dialog: a message given, or the server's answer to
 * signing a sign task or to asking a finished common task's reward.
 */
public class SignPresenter extends ConfirmDialog implements ResultCallback {
    private final Activity activity;

    public SignPresenter(Activity activity, String title, String message, DialogListener listener) {
        super(activity, title, message, listener);
        this.activity = activity;
        cancelButton.setVisibility(View.GONE);
        confirmButton.setText("确定");
    }

    public void setButtonText(String text) {
        setConfirmText(text);
    }

    public void show(String message) {
        messageView.setText(TextUtils.isEmpty(message) ? "任务已完成" : message);
        if (!activity.isFinishing()) {
            show();
        }
    }

    public void sign(String taskId) {
        AdManager.getInstance(activity).sign(taskId, this);
    }

    public void loadAd(String adId) {
        AdManager.getInstance(activity).reward(adId, this);
    }

    @Override
    public void onSuccess(String msg) {
        show(msg);
    }

    @Override
    public void onFailure(String msg) {
        show(msg);
    }
}
