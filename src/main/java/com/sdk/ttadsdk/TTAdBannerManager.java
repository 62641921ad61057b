/*
 * createViewInstance makes each layout and keeps the React context. setAdId builds an ad slot and
 * loads a banner into the view. The load and interaction callbacks send each step through
 * sendEvent, keyed by the view's React id.
 */
package com.sdk.ttadsdk;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * The TT banner view: an adId prop loads a banner into it (again only when the id changes); the
 * outcome bubbles to JS as TTBANNER_EVENT. TTAdModule.registerApp must have started the SDK.
 */
public class TTAdBannerManager extends SimpleViewManager<RelativeLayout> {
    /**
     * Set by every createViewInstance call; sendEvent and setAdId use the latest one for all
     * views.
     */
    private ThemedReactContext mReactContext = null;

    @Override
    public String getName() {
        return "TTBannerAdView";
    }

    @Override
    protected RelativeLayout createViewInstance(ThemedReactContext reactContext) {
        mReactContext = reactContext;
        return new RelativeLayout(reactContext.getCurrentActivity()) {
            // React Native does not lay out children added natively: measure and lay out by hand.
            private final Runnable measureAndLayout = () -> {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            };

            @Override
            public void requestLayout() {
                super.requestLayout();
                // Posted so that the manual measure and layout run after the current layout
                // request has returned.
                post(measureAndLayout);
            }
        };
    }

    @ReactProp(name = "adId")
    public void setAdId(final RelativeLayout view, String adId) {
        // The tag holds the last requested id. TextUtils.equals treats two nulls as equal, so a
        // repeated id, null included, loads nothing.
        if (TextUtils.equals(adId, (String) view.getTag())) {
            return;
        }
        // Stored before loading, so the same id arriving again while the load runs does not start
        // a second load.
        view.setTag(adId);
        // Asks for a 600 by 90 image and allows deep links.
        AdSlot slot = new AdSlot.Builder().setCodeId(adId).setSupportDeepLink(true).setImageAcceptedSize(600, 90).build();
        TTAdManagerHolder.get().createAdNative(mReactContext.getCurrentActivity()).loadBannerAd(slot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                // The error code and message are not passed on; JS sees only NO_AD.
                sendEvent(view, "NO_AD");
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ad) {
                // Removes any earlier banner, so a new id replaces it.
                view.removeAllViews();
                // Full width, its own height, centered in the view.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                view.addView(ad.getBannerView(), params);
                sendEvent(view, "AD_RECEIVE");
                // The click and show callbacks are set after the view is added and AD_RECEIVE is
                // sent.
                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View v, int type) {
                        sendEvent(view, "AD_CLICKED");
                    }

                    @Override
                    public void onAdShow(View v, int type) {
                        sendEvent(view, "AD_EXPOSURE");
                    }
                });
            }
        });
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Maps TTBANNER_EVENT to the onBannerEvent prop in the bubbling phase.
        return MapBuilder.<String, Object>builder().put(
                "TTBANNER_EVENT",
                MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onBannerEvent"))).build();
    }

    private void sendEvent(RelativeLayout view, String what) {
        WritableMap event = Arguments.createMap();
        // JS reads the step under the key TTBanner: NO_AD, AD_RECEIVE, AD_CLICKED or AD_EXPOSURE.
        event.putString("TTBanner", what);
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "TTBANNER_EVENT", event);
    }
}
