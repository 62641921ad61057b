/*
 * One shared instance that shows short toasts with the application context, so
 * AppContextHolder.init must run first.
 */
package com.fc.tjcpl.sdk.utils;

import android.widget.Toast;

public final class ToastUtils {
    private static final ToastUtils INSTANCE = new ToastUtils();

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    public void show(String msg) {
        Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
