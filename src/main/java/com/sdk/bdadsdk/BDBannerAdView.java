/*
 * A React Native view that holds one banner ad and rebuilds it whenever the adId prop changes to a
 * new value. Its manager creates it on the current activity, registers it for host lifecycle
 * events and gives it the React context. setAdId then destroys any earlier ad, clears the children
 * and adds a fresh centred AdView. On host destroy it frees the ad and unregisters itself, but
 * only if the destroyed activity is the one it was built with.
 */
package com.sdk.bdadsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;

import org.json.JSONObject;

public class BDBannerAdView extends RelativeLayout implements LifecycleEventListener {
    /**
     * Set by the manager right after construction. onHostDestroy dereferences it.
     */
    private ReactContext mReactContext = null;
    private AdView mAdView = null;
    private String adId = null;
    /**
     * The activity this view was built with. onHostDestroy compares it with the current activity.
     */
    private Context mContext;

    public BDBannerAdView(Context context) {
        super(context);
        mContext = context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setReactContext(ReactContext cx) {
        mReactContext = cx;
    }

    public void setAdId(String adId) {
        // An adId equal to the current one skips the rebuild, so re-renders with the same prop
        // keep the loaded ad. A null adId throws here.
        if (!adId.equals(this.adId)) {
            this.adId = adId;
            resetView();
        }
    }

    private void resetView() {
        if (adId != null) {
            if (mAdView != null) {
                // The old ad is destroyed before the new one is created, so only one AdView is
                // held at a time.
                mAdView.destroy();
                mAdView = null;
            }
            this.removeAllViews();
            LayoutParams adParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            adParams.addRule(CENTER_IN_PARENT);
            mAdView = new AdView(mContext, adId);
            addView(mAdView, adParams);
            // The listener only logs; no events reach JavaScript.
            mAdView.setListener(new AdViewListener() {
                public void onAdSwitch() {
                    Log.e("xxxx", "onAdSwitch");
                }

                public void onAdShow(JSONObject info) {
                    Log.e("xxxx", "onAdShow " + info.toString());
                }

                public void onAdReady(AdView adView) {
                    Log.e("xxxx", "onAdReady " + adView);
                }

                public void onAdFailed(String reason) {
                    Log.e("xxxx", "onAdFailed " + reason);
                }

                public void onAdClick(JSONObject info) {
                    Log.e("xxxx", "onAdClick " + info.toString());
                }

                public void onAdClose(JSONObject info) {
                    Log.e("xxxx", "onAdClose");
                }
            });
        }
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
        Activity act = mReactContext.getCurrentActivity();
        // Compared by reference, so when another activity is destroyed this view keeps its ad and
        // its listener registration.
        if (act != null && act == mContext) {
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
            mReactContext.removeLifecycleEventListener(this);
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Posted so that measureAndLayout runs after the current frame's layout request.
        post(measureAndLayout);
    }

    // Re-measures and lays out the view after a layout request so that native children size correctly
    private final Runnable measureAndLayout = () -> {
        measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };
}
