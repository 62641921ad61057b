/*
 * Stand-in for the ad SDK com.bytedance.sdk.openadsdk: a loaded banner, a plain placeholder view.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTBannerAd {
    private final View bannerView;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    TTBannerAd(Context context) {
        bannerView = new View(context);
        bannerView.setBackgroundColor(Color.rgb(255, 140, 0));
        bannerView.setMinimumHeight(120);
    }

    public View getBannerView() {
        return bannerView;
    }

    public void setBannerInteractionListener(final AdInteractionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdShow(bannerView, TTAdConstant.INTERACTION_TYPE_BROWSER));
    }
}
