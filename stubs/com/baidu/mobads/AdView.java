/* Stand-in for the Baidu ad SDK: a banner. It loads on creation: an ad place id gives a plain blue
 * placeholder and onAdReady/onAdShow, an empty one onAdFailed. No network, no real ads. */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class AdView extends View {
    private AdViewListener listener;
    private boolean destroyed;

    public static void setAppSid(Context context, String appSid) {
    }

    public AdView(Context context, String adPlaceId) {
        super(context);
        // Posted, so the listener set right after construction hears the answer.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (TextUtils.isEmpty(adPlaceId)) {
                listener.onAdFailed("no ad for an empty ad place id");
                return;
            }
            setBackgroundColor(Color.rgb(0x29, 0x62, 0xD9));
            listener.onAdReady(this);
            JSONObject info = new JSONObject();
            try {
                info.put("adPlaceId", adPlaceId);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onAdShow(info);
        });
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
    }
}
