package com.sdk.ttadsdk;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * Starts the ad SDK once for the app and hands out its manager.
 */
public class TTAdManagerHolder {

    private static TTAdManager sManager;

    public static synchronized void init(Context context, String appId, String appName) {
        if (sManager == null) {
            Log.i("TTAdManagerHolder", "init " + appId + ":" + appName);
            sManager = new TTAdManager();
        }
    }

    public static TTAdManager get() {
        return sManager;
    }
}
