/* Stand-in for the Tencent ad SDK: a splash, fetched and shown on creation. With a position id it
 * puts a plain green placeholder into the container and reports onADPresent, onADExposure,
 * onADTick(0) and onADDismissed; with an empty one onNoAD. No network, no real ads. */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener, int fetchDelay) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(1, "no ad for an empty position id"));
                return;
            }
            View ad = new View(activity);
            ad.setBackgroundColor(Color.rgb(0x12, 0x9B, 0x4A));
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADExposure();
            listener.onADTick(0);
            listener.onADDismissed();
        });
    }
}
