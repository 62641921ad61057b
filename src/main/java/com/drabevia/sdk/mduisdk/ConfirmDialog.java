/*
 * Builds a titleless Dialog from the mdui_dialog layout and sends both button clicks to one
 * handler. The constructor wires everything, so setCancelText, setConfirmText and the
 * package-visible views can be changed before show(). Either button dismisses the dialog first and
 * then reports confirm or cancel. A back press or an outside touch reaches the listener's onCancel
 * through the dialog's cancel listener instead.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** A dialog with a message and two buttons; a button closes it and tells the listener (which may be null). */
public class ConfirmDialog implements View.OnClickListener {
    final Dialog dialog;
    final ImageView iconView;
    final TextView messageView;
    final Button cancelButton;
    final Button confirmButton;
    private final DialogListener listener;

    public ConfirmDialog(Activity activity, String title, String message, final DialogListener listener) {
        this.listener = listener;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflating against a throwaway FrameLayout without attaching gives the root view the
        // layout params from the XML, which setContentView reuses below.
        View view = activity.getLayoutInflater().inflate(R.layout.mdui_dialog, new FrameLayout(activity), false);
        TextView titleView = view.findViewById(R.id.mdui_title);
        // Without a title, the title view keeps the visibility the layout gives it.
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        iconView = view.findViewById(R.id.mdui_icon);
        messageView = view.findViewById(R.id.mdui_message);
        messageView.setText(message);
        cancelButton = view.findViewById(R.id.mdui_cancel);
        confirmButton = view.findViewById(R.id.mdui_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        dialog.setContentView(view, view.getLayoutParams()); // the layout's own width
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // dismiss() does not fire the cancel listener, so a button click reports to the listener
        // exactly once; any view other than the confirm button counts as cancel.
        dialog.dismiss();
        if (listener != null) {
            if (v == confirmButton) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
    }
}
