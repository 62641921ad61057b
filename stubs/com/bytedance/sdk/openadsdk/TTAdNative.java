/*
 * Stand-in for the ad SDK com.bytedance.sdk.openadsdk: loads ads from the slot alone. A slot with
 * an ad id loads, an empty one fails; the listener hears it on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdNative {
    private final Context context;

    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface InteractionAdListener extends ErrorListener {
        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface BannerAdListener extends ErrorListener {
        void onBannerAdLoad(TTBannerAd ad);
    }

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        load(slot, listener, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        });
    }

    /** Answers at once, well within any timeout. */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis) {
        load(slot, listener, () -> listener.onSplashAdLoad(new TTSplashAd(context)));
    }

    public void loadInteractionAd(AdSlot slot, InteractionAdListener listener) {
        load(slot, listener, () -> listener.onInteractionAdLoad(new TTInteractionAd()));
    }

    public void loadBannerAd(AdSlot slot, BannerAdListener listener) {
        load(slot, listener, () -> listener.onBannerAdLoad(new TTBannerAd(context)));
    }

    private static void load(final AdSlot slot, final ErrorListener listener, final Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(slot.codeId)) {
                listener.onError(-1, "empty ad id");
            } else {
                loaded.run();
            }
        });
    }
}
