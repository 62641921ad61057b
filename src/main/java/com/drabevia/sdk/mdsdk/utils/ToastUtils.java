/*
 * Posts a short toast to the main looper, so any thread can call it; using the application context
 * keeps the toast from holding an activity.
 */
package com.drabevia.sdk.mdsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示: 从任意线程调用, 在主线程显示
 */
public final class ToastUtils {
  public static void show(final Context context, final String msg) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
      }
    });
  }
}
