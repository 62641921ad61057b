/*
 * Reuses the confirm-dialog layout with the cancel button hidden, so only the confirm button is
 * left. Confirm dismisses the dialog and calls onConfirm; the back key or an outside touch cancels
 * it and calls onCancel. A plain dismiss() does not fire the cancel listener, so each close
 * reaches exactly one of the two methods.
 */
package com.drabevia.sdk.mdsdk.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drabevia.sdk.mdsdk.utils.ResourceUtils;

/**
 * 提示框: 只有确定按钮, 返回键取消
 */
public class TipDialog extends Dialog {
  private final TextView messageView, confirmView;

  public TipDialog(Activity activity, String title, String message, final TipDialogListener listener) {
    super(activity, ResourceUtils.getIdentifier(activity, "style", "mdTaskDialog"));
    setContentView(ResourceUtils.getIdentifier(activity, "layout", "mdsdk_confirm_dialog"));
    // Unlike ConfirmDialog, a null title leaves the title view visible with whatever text the
    // layout gives it.
    if (title != null) {
      ((TextView) findViewById(ResourceUtils.getIdentifier(activity, "id", "mdsdk_dialog_title"))).setText(title);
    }
    messageView = findViewById(ResourceUtils.getIdentifier(activity, "id", "mdsdk_dialog_message"));
    messageView.setText(message);
    findViewById(ResourceUtils.getIdentifier(activity, "id", "mdsdk_dialog_cancel")).setVisibility(View.GONE);
    confirmView = findViewById(ResourceUtils.getIdentifier(activity, "id", "mdsdk_dialog_confirm"));
    confirmView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        listener.onConfirm();
      }
    });
    // A cancel listener fires only when the dialog is cancelled, never after the dismiss() in the
    // confirm handler, so onCancel and onConfirm never both run for one close.
    setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        listener.onCancel();
      }
    });
  }

  public void setConfirmText(String text) {
    confirmView.setText(text);
  }

  /**
   * message 为空时显示任务完成
   */
  public void show(String message) {
    // TextUtils.isEmpty treats both null and "" as empty, so either one shows the default
    // completion message.
    messageView.setText(TextUtils.isEmpty(message) ? "恭喜，任务已完成" : message);
    show();
  }

  public interface TipDialogListener {
    void onConfirm();

    void onCancel();
  }
}
