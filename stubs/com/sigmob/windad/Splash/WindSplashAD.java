/* Stand-in for the Sigmob ad SDK: a splash, requested and shown on creation. A placement id gets
 * onSplashAdSuccessPresentScreen and onSplashClosed, an empty one onSplashAdFailToPresent. No
 * network, no real ads. */
package com.sigmob.windad.Splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;

public class WindSplashAD {

    public WindSplashAD(Activity activity, WindAdRequest request, WindSplashADListener listener, int timeout, String optionalBidToken, String stateData) {
        String id = request.getPlacementId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(id)) {
                listener.onSplashAdFailToPresent(new WindAdError("no ad for an empty placement id"), id);
            } else {
                listener.onSplashAdSuccessPresentScreen();
                listener.onSplashClosed();
            }
        });
    }
}
