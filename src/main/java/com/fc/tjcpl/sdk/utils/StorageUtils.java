/*
 * True only when external storage is mounted for reading and writing.
 */
package com.fc.tjcpl.sdk.utils;

import android.os.Environment;

public final class StorageUtils {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
