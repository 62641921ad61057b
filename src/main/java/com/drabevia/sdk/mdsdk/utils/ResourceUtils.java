/*
 * Returns 0 when the host package has no resource of that type and name, and callers pass that 0
 * on unchecked.
 */
package com.drabevia.sdk.mdsdk.utils;

import android.content.Context;

/**
 * 按名字在宿主应用的包里查找 SDK 的资源
 */
public final class ResourceUtils {
  public static int getIdentifier(Context context, String type, String name) {
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }
}
