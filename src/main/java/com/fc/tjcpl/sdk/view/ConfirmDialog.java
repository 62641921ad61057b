/*
 * Wraps a Dialog around a layout found by name in the host package. init inflates the layout, sets
 * it as content and routes each of the three clicks to the listener. The setters then change texts
 * in that layout.
 */
package com.fc.tjcpl.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fc.tjcpl.sdk.utils.ResourceUtils;

/** The SDK's two-button dialog: a title, a message, cancel and confirm buttons and a close control. */
public class ConfirmDialog extends Dialog {
    public View contentView;
    public Context context;

    public ConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    /** type 1: the confirm dialog, the only kind the SDK shows. */
    public void init(int type, final DialogListener listener) {
        // The setters and find read contentView, so init must run before them.
        contentView = LayoutInflater.from(context).inflate(ResourceUtils.getIdentifier(context, "layout", "tj_confirm_dialog"), null);
        setContentView(contentView);
        // Clicks only call the listener; closing the dialog is left to it.
        find("tj_dialog_cancel").setOnClickListener(v -> listener.onCancel());
        find("tj_dialog_confirm").setOnClickListener(v -> listener.onConfirm());
        find("tj_dialog_close").setOnClickListener(v -> listener.onClose());
    }

    public void setMessage(String message) {
        ((TextView) find("tj_dialog_message")).setText(message);
    }

    public void setNegativeText(String text) {
        ((TextView) find("tj_dialog_cancel")).setText(text);
    }

    public void setPositiveText(String text) {
        ((TextView) find("tj_dialog_confirm")).setText(text);
    }

    private View find(String name) {
        // Ids are looked up by name, so the layout must define each one.
        return contentView.findViewById(ResourceUtils.getIdentifier(context, "id", name));
    }
}
