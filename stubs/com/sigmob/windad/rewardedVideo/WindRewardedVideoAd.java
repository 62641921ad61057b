/* Stand-in for the Sigmob ad SDK: the reward videos. loadAd with a placement id reports
 * onVideoAdPreLoadSuccess and onVideoAdLoadSuccess and makes that placement ready, with an empty
 * one onVideoAdLoadError; show plays a ready ad at once: onVideoAdPlayStart, onVideoAdPlayEnd,
 * onVideoAdClosed (complete). No network, no real ads. */
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;

import java.util.HashSet;
import java.util.Set;

public class WindRewardedVideoAd {
    private static WindRewardedVideoAd instance;
    private final Set<String> ready = new HashSet<>();
    private WindRewardedVideoAdListener listener;

    public static synchronized WindRewardedVideoAd sharedInstance() {
        if (instance == null) {
            instance = new WindRewardedVideoAd();
        }
        return instance;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(WindAdRequest request) {
        String id = request.getPlacementId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(id)) {
                if (listener != null) {
                    listener.onVideoAdLoadError(new WindAdError("no ad for an empty placement id"), id);
                }
                return;
            }
            ready.add(id);
            if (listener != null) {
                listener.onVideoAdPreLoadSuccess(id);
                listener.onVideoAdLoadSuccess(id);
            }
        });
    }

    public boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public void show(Activity activity, WindAdRequest request) {
        String id = request.getPlacementId();
        ready.remove(id);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onVideoAdPlayStart(id);
                listener.onVideoAdPlayEnd(id);
                listener.onVideoAdClosed(new WindRewardInfo(true), id);
            }
        });
    }
}
