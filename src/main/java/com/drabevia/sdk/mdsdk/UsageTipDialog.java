/*
 * Shows a dialog, built from resources looked up by name, that asks the user to grant usage-access
 * permission. An optional icon is loaded with Glide. The constructor builds the views, showTip
 * fills in text and shows the dialog, and the button forwards clicks to a ClickListener. A static
 * timestamp shared by all instances suppresses repeated showTip calls that come in quick
 * succession.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.drabevia.sdk.mdsdk.utils.ResourceUtils;

/**
 * 使用提示
 */
public class UsageTipDialog {
  private Activity activity;
  private Dialog dialog;
  private TextView titleView;
  private TextView describeView;
  private TextView downloadButton;
  private ImageView iconView;
  private String title, describe;
  /**
   * Shared by every dialog instance, so a showTip call on one dialog throttles all the others.
   */
  private static long lastClickTime;
  private ClickListener listener;
  private View dialogView;

  public UsageTipDialog(Activity activity, String title, String describe, ClickListener listener) {
    this.activity = activity;
    this.title = title;
    this.describe = describe;
    this.listener = listener;
    initView();
  }

  /**
   * Returns true for a call within 800 ms of the last accepted one and does not move the
   * timestamp. Example: accepted at 0, rejected at 500, accepted at 900.
   */
  public static boolean isFastClick() {
    synchronized (UsageTipDialog.class) {
      boolean flag = false;
      long curClickTime = System.currentTimeMillis();
      if ((curClickTime - lastClickTime) < 800) {
        flag = true;
      } else {
        lastClickTime = curClickTime;
      }
      return flag;
    }
  }

  /**
   * Nothing is built if the activity is null or finishing, which leaves the dialog and all the
   * views null.
   */
  private void initView() {
    if (activity != null) {
      if (!activity.isFinishing()) {
        if (dialog == null) {
          dialog = new Dialog(activity, ResourceUtils.getIdentifier(activity.getApplication(), "style", "mdTaskDialog"));
          dialogView = activity.getLayoutInflater()
                                   .inflate(ResourceUtils.getIdentifier(activity.getApplication(), "layout",
                                       "mdtec_tip_dialog_ll_new"), null);
          titleView = dialogView.findViewById(ResourceUtils.getIdentifier(activity.getApplication(), "id", "tv_title"));
          describeView = dialogView.findViewById(ResourceUtils.getIdentifier(activity.getApplication(), "id", "tv_describe"));
          downloadButton = dialogView.findViewById(ResourceUtils.getIdentifier(activity.getApplication(), "id", "tv_download"));
          iconView = dialogView.findViewById(ResourceUtils.getIdentifier(activity.getApplication(), "id", "mdtec_iv_icon"));
          if (title != null) {
            titleView.setText(title);
          }
          if (describe != null) {
            describeView.setText(describe);
          }
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          dialog.setContentView(dialogView);
          // Without a listener the button gets a plain acknowledgement text, and clicks do nothing
          // until setListener is called.
          if (listener == null) {
            setDownloadText("知道啦");
          }
          downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              // The listener field is read at click time, so a listener set later through
              // setListener still takes effect.
              if (listener != null) {
                listener.onClick();
              }
            }
          });
        }
      }
    }
  }

  public void setListener(ClickListener listener) {
    this.listener = listener;
  }

  /**
   * Requires initView to have built the views; otherwise downloadButton is null here.
   */
  public void setDownloadText(String content) {
    if (content != null) {
      downloadButton.setText(content);
    }
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.cancel();
    }
  }

  /**
   * Tries initView again if no dialog exists yet. The describe and button calls still need the
   * views, so this throws if the activity was finishing. The button text is always replaced with
   * the enable-permission text, and an empty description falls back to the default permission
   * prompt.
   */
  public void showTip(String describe, String icon) {
    if (isFastClick()) {
      return;
    }
    if (dialog == null) {
      initView();
    }

    if (!TextUtils.isEmpty(describe)) {
      describeView.setText(describe);
    }else {
      describeView.setText("请开启有权查看使用情况权限");
    }
    setDownloadText("去开启");
    if (dialog != null) {
      if (!dialog.isShowing()) {
        dialog.show();
      }
    }

    if (!TextUtils.isEmpty(icon)) {
      // The icon is loaded with the application context rather than the activity.
      Glide.with(activity.getApplicationContext())
            .load(icon)
            .into(iconView);
      iconView.setVisibility(View.VISIBLE);
    } else {
      iconView.setVisibility(View.GONE);
    }
  }

  /**
   * dialog点击事件监听
   */
  public interface ClickListener {
    void onClick();

  }
}
