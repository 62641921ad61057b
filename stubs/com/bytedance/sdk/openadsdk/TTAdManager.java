/*
 * Stand-in for the ad SDK com.bytedance.sdk.openadsdk (ad service, not rebuilt): hands out the
 * ad loader. No network, no real ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
