/* Stand-in for the Baidu ad SDK: a splash, shown on creation. With an ad place id it puts a plain
 * blue placeholder into the container, then reports onAdPresent and onAdDismissed; with an empty
 * one onAdFailed. No network, no real ads. */
package com.baidu.mobads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {

    public SplashAd(Activity activity, ViewGroup container, SplashLpCloseListener listener, String adPlaceId, boolean canClick) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adPlaceId)) {
                listener.onAdFailed("no ad for an empty ad place id");
                return;
            }
            View ad = new View(activity);
            ad.setBackgroundColor(Color.rgb(0x29, 0x62, 0xD9));
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdPresent();
            listener.onAdDismissed();
        });
    }
}
