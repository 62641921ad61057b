/*
 * Callbacks for ConfirmDialog's cancel, confirm and close controls, one per click.
 */
package com.fc.tjcpl.sdk.view;

public interface DialogListener {
    void onCancel();

    void onConfirm();

    void onClose();
}
