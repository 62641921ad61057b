/*
 * Typed get and put wrappers over one private SharedPreferences file named cmgame_sdk. Each call
 * looks the file up again through AppConfig's context, so that context must be set before the
 * first use. Writes use apply, which saves in the background and returns nothing.
 */
package com.cmcm.cmgame.util

import android.content.Context
import android.content.SharedPreferences

/**
 * SDK 的本地存储，使用 AppConfig 里的 context
 */
object PrefsUtils {
    private fun prefs(): SharedPreferences =
        AppConfig.getContext().getSharedPreferences("cmgame_sdk", Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(key: String, defValue: String?): String? = prefs().getString(key, defValue)

    /**
     * Under SharedPreferences rules, putting a null string removes the key.
     */
    @JvmStatic
    fun putString(key: String, value: String?) = prefs().edit().putString(key, value).apply()

    @JvmStatic
    fun getLong(key: String, defValue: Long) = prefs().getLong(key, defValue)

    @JvmStatic
    fun putLong(key: String, value: Long) = prefs().edit().putLong(key, value).apply()

    @JvmStatic
    fun getInt(key: String, defValue: Int) = prefs().getInt(key, defValue)

    @JvmStatic
    fun putInt(key: String, value: Int) = prefs().edit().putInt(key, value).apply()

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean) = prefs().getBoolean(key, defValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs().edit().putBoolean(key, value).apply()
}
