/* Stand-in for the Baidu ad SDK: a reward video. load with an ad place id reports
 * onVideoDownloadSuccess, with an empty one onAdFailed; show plays a loaded ad at once: onAdShow,
 * playCompletion, onAdClose. No network, no real ads. */
package com.baidu.mobads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardVideoAd {
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean ready;

    public interface RewardVideoAdListener {
        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);
    }

    public RewardVideoAd(Activity activity, String adPlaceId, RewardVideoAdListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adPlaceId)) {
                listener.onAdFailed("no ad for an empty ad place id");
            } else {
                ready = true;
                listener.onVideoDownloadSuccess();
            }
        });
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                return;
            }
            ready = false;
            listener.onAdShow();
            listener.playCompletion();
            listener.onAdClose(1f);
        });
    }
}
