/*
 * Collects device facts through static calls to system services and properties, each read fresh on
 * every call. getInfo also builds the instruction text for granting usage access, using the host
 * app's own label.
 */
package com.drabevia.sdk.mdsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 上报附带的设备信息
 */
public final class DeviceInfo {
  /**
   * 开启"查看使用情况"权限的说明
   */
  public static String getInfo(Context context) {
    // The label comes from the host application, so the instruction names the app the user must
    // look for in the settings list.
    return "请在“有权查看使用情况的应用”中找到“" + context.getApplicationInfo().loadLabel(context.getPackageManager())
        + "”，开启“允许查看使用情况”后返回";
  }

  public static int getBrightness(Context context) {
    // Returns -1 when the system setting is missing instead of throwing SettingNotFoundException.
    return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
  }

  public static String getConnectionType(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    // No active network, or one that is not connected, gives "none".
    if (info == null || !info.isConnected()) {
      return "none";
    }
    // Every connected type other than Wi-Fi, including Ethernet or VPN, is reported as "mobile".
    return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
  }

  public static String getOperatorType(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // The operator code can be an empty string when there is no SIM or it is not ready.
    return tm.getSimOperator();
  }

  public static String getUserAgent(Context context) {
    // Reads the JVM's default HTTP agent property; the context argument is not used.
    return System.getProperty("http.agent");
  }

  public static String getVendor() {
    return Build.MANUFACTURER;
  }
}
