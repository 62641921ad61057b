/*
 * Reads the host app's versionCode from its own package info; a null context or a package that
 * can't be found gives 0.
 */
package com.cmcm.cmgame.util

import android.content.Context
import android.content.pm.PackageManager

object VersionUtils {
    /**
     * 宿主应用的 versionCode，取不到时为 0
     */
    fun getVersionCode(context: Context?): Int {
        if (context == null) {
            return 0
        }
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }
}
