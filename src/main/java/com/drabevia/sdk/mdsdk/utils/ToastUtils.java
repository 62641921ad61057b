package com.drabevia.sdk.mdsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示: 从任意线程调用, 在主线程显示
 */
public final class ToastUtils {
  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  public static void show(final Context context, final String msg) {
    MAIN.post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
      }
    });
  }
}
