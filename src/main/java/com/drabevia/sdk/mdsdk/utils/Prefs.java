/*
 * Reads and writes single strings in a private SharedPreferences file named by the caller; apply()
 * saves in the background, but a later read in the same process already sees the new value.
 */
package com.drabevia.sdk.mdsdk.utils;

import android.content.Context;

public final class Prefs {
  public static String getString(Context context, String file, String key, String def) {
    return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
  }

  public static void putString(Context context, String file, String key, String value) {
    context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
  }
}
