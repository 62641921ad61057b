/* Stand-in for the Tencent ad SDK: an interstitial. loadAD with a position id reports onADReceive,
 * with an empty one onNoAD; show lays a plain green placeholder over the activity, which a tap
 * closes. No network, no real ads. */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private final Activity activity;
    private final String posId;
    private AbstractInterstitialADListener listener;
    private boolean loaded;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(1, "no ad for an empty position id"));
            } else {
                loaded = true;
                listener.onADReceive();
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(0x12, 0x9B, 0x4A));
        ad.setOnClickListener(v -> ((ViewGroup) v.getParent()).removeView(v));
        activity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
