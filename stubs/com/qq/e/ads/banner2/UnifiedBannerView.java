/* Stand-in for the Tencent ad SDK: a banner. loadAD with a position id turns it into a plain green
 * placeholder and reports onADReceive and onADExposure; an empty id gets onNoAD. No network, no
 * real ads. */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends View {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(1, "no ad for an empty position id"));
                return;
            }
            setBackgroundColor(Color.rgb(0x12, 0x9B, 0x4A));
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
