/*
 * Answers questions about apps and permissions on the device and starts apps, each through a
 * static call with no state of its own. The usage-stats and overlay checks report true on Android
 * versions older than the ones that added those permissions.
 */
package com.drabevia.sdk.mdsdk.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

public final class AppHelper {
  public static boolean isInstalled(Context context, String packageName) {
    // A null or empty name returns false without calling PackageManager.
    if (TextUtils.isEmpty(packageName)) {
      return false;
    }
    try {
      // Flag 0 asks for no extra package details; the only outcome used is whether the lookup
      // throws NameNotFoundException.
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * 设备有"查看使用情况"的设置页
   */
  public static boolean hasUsageStatsSetting(Context context) {
    // Both conditions are needed: the settings action first exists on Lollipop, and some devices
    // have no activity that answers it.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        .resolveActivity(context.getPackageManager()) != null;
  }

  public static boolean hasUsageStatsPermission(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      // Below Lollipop the usage-stats app-op does not exist, so the permission counts as granted.
      return true;
    }
    AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
        == AppOpsManager.MODE_ALLOWED;
  }

  public static boolean canDrawOverlays(Context context) {
    // Below Marshmallow the overlay permission is granted at install time, so there is nothing to
    // check.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
  }

  public static void launchApp(Context context, String packageName) {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    // Apps with no launcher activity return a null intent, and then nothing is started and no
    // error is reported. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the app.
    if (intent != null) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }
}
