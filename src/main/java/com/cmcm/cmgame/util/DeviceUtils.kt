/*
 * Reads the device's ANDROID_ID from secure settings and falls back to an empty string for a null
 * context or a null value.
 */
package com.cmcm.cmgame.util

import android.content.Context
import android.provider.Settings

object DeviceUtils {
    /**
     * 设备ID（ANDROID_ID），取不到时为空串
     */
    fun getDeviceId(context: Context?): String {
        if (context == null) {
            return ""
        }
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
