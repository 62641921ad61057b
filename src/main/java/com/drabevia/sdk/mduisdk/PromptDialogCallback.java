package com.drabevia.sdk.mduisdk;

/** The finished task's dialog closes the screen either way. */
public class PromptDialogCallback implements DialogListener {
    private final MarketDetailActivity activity;

    public PromptDialogCallback(MarketDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.finish();
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
