/*
 * Builds a two-button confirmation dialog from layout, style and view ids looked up by name in the
 * host package. Each button dismisses the dialog and then calls the matching listener method, so
 * the listener must not be null.
 */
package com.drabevia.sdk.mdsdk.market;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.drabevia.sdk.mdsdk.utils.ResourceUtils;

/**
 * 确认框: 标题 (为 null 时不显示), 内容, 取消和确定; 点任一按钮后关闭
 */
public class ConfirmDialog extends Dialog {
  private final TextView cancelView, confirmView;

  public ConfirmDialog(Activity activity, String title, String message, final ConfirmDialogListener listener) {
    // The style is found by name, and a missing style gives id 0, which makes Dialog fall back to
    // the default theme instead of failing.
    super(activity, ResourceUtils.getIdentifier(activity, "style", "mdTaskDialog"));
    setContentView(ResourceUtils.getIdentifier(activity, "layout", "mdsdk_confirm_dialog"));
    TextView titleView = findViewById(ResourceUtils.getIdentifier(activity, "id", "mdsdk_dialog_title"));
    // A null title hides the whole title view; an empty string keeps the view visible with no
    // text.
    if (title == null) {
      titleView.setVisibility(View.GONE);
    } else {
      titleView.setText(title);
    }
    ((TextView) findViewById(ResourceUtils.getIdentifier(activity, "id", "mdsdk_dialog_message"))).setText(message);
    cancelView = findViewById(ResourceUtils.getIdentifier(activity, "id", "mdsdk_dialog_cancel"));
    confirmView = findViewById(ResourceUtils.getIdentifier(activity, "id", "mdsdk_dialog_confirm"));
    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so the listener can open another
        // dialog without this one still on screen. The back key cancels the dialog without calling
        // either listener method, because no cancel listener is set.
        dismiss();
        listener.onCancel();
      }
    });
    confirmView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        listener.onConfirm();
      }
    });
  }

  public void setCancelText(String text) {
    cancelView.setText(text);
  }

  public void setConfirmText(String text) {
    confirmView.setText(text);
  }

  public interface ConfirmDialogListener {
    void onConfirm();

    void onCancel();
  }
}
