/*
 * Stand-in for the ad SDK com.bytedance.sdk.openadsdk: a loaded interstitial ad, a browser-type
 * ad that is shown and then dismissed.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTInteractionAd {
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    /** A browser-type ad downloads nothing, so its download listener never hears anything. */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    public void showInteractionAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow();
            listener.onAdDismiss();
        });
    }
}
