/*
 * Checks and requests the runtime permissions the SDK uses, using the context held in AppConfig.
 * The full set is phone state plus external storage; the basic set is phone state alone. The get
 * methods return null when there is no context or below API 23, and the has methods count null as
 * nothing missing.
 */
package com.cmcm.cmgame.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

  public static boolean hasAllPermissions() {
    List<String> permissions = getMissingPermissions(AppConfig.getContext());

    return permissions == null || permissions.size() == 0;
  }

  @TargetApi(Build.VERSION_CODES.M)
  public static List<String> getMissingPermissions(Context context) {
    if (context == null) {
      return null;
    }

    // Below Android 6.0 permissions are granted at install, so there is nothing to check.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return null;
    }

    List<String> missingPermissions = new ArrayList<String>();
    if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
        != PackageManager.PERMISSION_GRANTED) {
      missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
    }

    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    return missingPermissions;
  }

  public static boolean hasAllBasicPermissions() {
    List<String> permissions = getMissingBasicPermissions(AppConfig.getContext());

    return permissions == null || permissions.size() == 0;
  }

  @TargetApi(Build.VERSION_CODES.M)
  public static List<String> getMissingBasicPermissions(Context context) {
    if (context == null) {
      return null;
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return null;
    }

    List<String> missingPermissions = new ArrayList<String>();
    if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
        != PackageManager.PERMISSION_GRANTED) {
      missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
    }
    return missingPermissions;
  }

  /**
   * Request code the host activity sees in onRequestPermissionsResult for the combined request.
   */
  private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 10;

  public static void requestPermissions(Activity activity) {
    // Asks for both permissions even when only one is missing. Nothing is asked when AppConfig has
    // no context, since the check then reports all granted.
    if (!hasAllPermissions()) {
      ActivityCompat.requestPermissions(
          activity,
          new String[] {
              Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
          },
          PERMISSIONS_REQUEST_READ_PHONE_STATE);
    }
  }
}
