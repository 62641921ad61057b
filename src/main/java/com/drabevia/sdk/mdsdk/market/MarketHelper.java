/*
 * Wraps a search-guide dialog that is built once in the constructor and filled in on each show()
 * with the rank text and the app's logo. The usage-access note is re-checked on every show() and
 * on onResume(), which the host screen must forward from its own onResume. The start button only
 * calls the listener, so the listener decides when to call dismiss().
 */
package com.drabevia.sdk.mdsdk.market;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabevia.sdk.mdsdk.utils.AppHelper;
import com.drabevia.sdk.mdsdk.utils.ResourceUtils;

/**
 * 搜索指引: 关键词已复制, 在应用市场搜索后按排名和图标找到应用; 按钮开始搜索
 */
public class MarketHelper {
  private final Activity activity;
  private final Dialog dialog;
  private final TextView rankView;
  private final ImageView logoView;
  private final View usageView;

  public MarketHelper(Activity activity, final MarketHelperListener listener) {
    this.activity = activity;
    dialog = new Dialog(activity, ResourceUtils.getIdentifier(activity, "style", "mdTaskDialog"));
    dialog.setContentView(ResourceUtils.getIdentifier(activity, "layout", "mdsdk_market_helper"));
    rankView = dialog.findViewById(ResourceUtils.getIdentifier(activity, "id", "mdsdk_helper_rank"));
    logoView = dialog.findViewById(ResourceUtils.getIdentifier(activity, "id", "mdsdk_helper_logo"));
    usageView = dialog.findViewById(ResourceUtils.getIdentifier(activity, "id", "mdsdk_helper_usage"));
    dialog.findViewById(ResourceUtils.getIdentifier(activity, "id", "mdsdk_helper_start")).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onStartSearch();
          }
        });
  }

  public void show(String rank, String logoUrl) {
    // The rank is inserted into the sentence exactly as given, for example rank "5" gives
    // "...在第5名左右...", so the caller formats it.
    rankView.setText("关键词已复制，到应用市场搜索后，在第" + rank + "名左右找到这个图标的应用，下载并打开");
    // Glide.with(activity) ties the image load to the activity's lifecycle, so a load still
    // running when the activity is destroyed is dropped.
    Glide.with(activity).load(logoUrl).into(logoView);
    showUsageNote();
    dialog.show();
  }

  public void dismiss() {
    dialog.dismiss();
  }

  /**
   * 从设置页回来时, 权限已开启就不再提示
   */
  public void onResume() {
    showUsageNote();
  }

  private void showUsageNote() {
    // The note shows only when the device has the usage-access settings page and the permission is
    // not yet granted; below Lollipop hasUsageStatsSetting is false, so the note stays hidden.
    boolean missing = AppHelper.hasUsageStatsSetting(activity) && !AppHelper.hasUsageStatsPermission(activity);
    usageView.setVisibility(missing ? View.VISIBLE : View.GONE);
  }

  public interface MarketHelperListener {
    void onStartSearch();
  }
}
