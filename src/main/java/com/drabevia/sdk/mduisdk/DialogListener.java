package com.drabevia.sdk.mduisdk;

/** The buttons of ConfirmDialog and SignPresenter; onCancel also when the dialog is cancelled. */
public interface DialogListener {
    void onConfirm();

    void onCancel();
}
