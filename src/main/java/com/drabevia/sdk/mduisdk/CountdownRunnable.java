package com.drabevia.sdk.mduisdk;

/** Shows the time the task has left each second; at 0 the task has expired and the keyword can no longer be copied. */
public class CountdownRunnable implements Runnable {
    private final MarketDetailActivity activity;

    public CountdownRunnable(MarketDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.countButton.setText(MarketDetailActivity.formatTime(activity.countdownSeconds));
        if (activity.countdownSeconds > 0) {
            activity.countdownSeconds--;
            activity.handler.postDelayed(this, 1000);
        }
        if (activity.countdownSeconds == 0) {
            activity.countButton.setText("任务已过期");
            activity.copyButton.setEnabled(false);
        }
    }
}
