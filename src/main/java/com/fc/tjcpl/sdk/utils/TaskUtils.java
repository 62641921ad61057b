/*
 * Asks the PackageManager whether a package is installed. A null or empty name, or an unknown
 * package, gives false. AppContextHolder.init must have run.
 */
package com.fc.tjcpl.sdk.utils;

import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class TaskUtils {

    public static boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            AppContextHolder.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
