/* Stand-in for the Tencent ad SDK: a reward video. loadAD with a position id reports onADLoad and
 * onVideoCached, with an empty one onError; showAD plays a loaded ad at once: onADShow, onADExpose,
 * onReward, onVideoComplete, onADClose (else onError). No network, no real ads. */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Activity activity, String appId, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onError(new AdError(1, "no ad for an empty position id"));
            } else {
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!loaded || shown) {
                listener.onError(new AdError(2, "no loaded ad to show"));
                return;
            }
            shown = true;
            listener.onADShow();
            listener.onADExpose();
            listener.onReward();
            listener.onVideoComplete();
            listener.onADClose();
        });
    }
}
