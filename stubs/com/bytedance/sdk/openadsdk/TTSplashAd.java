/*
 * Stand-in for the ad SDK com.bytedance.sdk.openadsdk: a loaded splash ad, a plain placeholder
 * view that is shown and, after its 3 s countdown, over.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {
    private final View splashView;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        splashView = new View(context);
        splashView.setBackgroundColor(Color.rgb(255, 140, 0));
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onAdShow(splashView, TTAdConstant.INTERACTION_TYPE_BROWSER));
        main.postDelayed(listener::onAdTimeOver, 3000);
    }
}
