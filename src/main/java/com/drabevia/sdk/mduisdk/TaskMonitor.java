package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * The guide of a market task after its keyword is copied: the rank and icon to look for in the
 * market. Its button asks the listener to start the search. Watching the market needs usage access:
 * when it is missing the search waits, and the tip to grant it shows; when the user comes back
 * (refresh) with access granted, the waiting search starts.
 */
public class TaskMonitor extends ConfirmDialog implements DialogListener {

    public interface Listener {
        void onStartSearch();
    }

    private final Activity activity;
    private final Listener listener;
    /** The user asked for the search and it has not started. */
    private boolean waiting;

    public TaskMonitor(Activity activity, Listener listener) {
        super(activity, "搜索任务", null, null);
        this.activity = activity;
        this.listener = listener;
        setCancelText("取消");
        setConfirmText("去搜索");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                waiting = false;
            }
        });
    }

    public void show(String rank, String logoUrl) {
        messageView.setText("关键词已复制，在应用市场搜索后，找到排名第" + rank + "左右、图标如上的应用，下载并打开");
        iconView.setVisibility(View.VISIBLE);
        Glide.with(activity).load(logoUrl).into(iconView);
        show();
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            waiting = true;
            listener.onStartSearch();
        } else {
            super.onClick(v);
        }
    }

    public void refresh() {
        if (waiting && hasUsageAccess()) {
            listener.onStartSearch();
        }
    }

    /** True when the foreground app can be read; else shows the tip to grant usage access. */
    boolean checkUsageAccess() {
        if (hasUsageAccess()) {
            return true;
        }
        ConfirmDialog tip = new ConfirmDialog(activity, "温馨提示", "请在设置中允许本应用“查看使用情况”，才能完成任务", this);
        tip.setCancelText("取消");
        tip.setConfirmText("去开启");
        tip.show();
        return false;
    }

    /** Usage access is granted, or the device has no setting for it. */
    private boolean hasUsageAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || activity.getPackageManager()
                .queryIntentActivities(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 0).isEmpty()) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Activity.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    /** The tip's button: to the usage access settings. */
    @Override
    public void onConfirm() {
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    @Override
    public void onCancel() {
    }
}
