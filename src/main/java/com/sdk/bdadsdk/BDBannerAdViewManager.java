/*
 * Registers BDBannerAdView under the JavaScript name "BDBannerAdView". Each view is built on the
 * current activity, hooked to host lifecycle events and given the context, and the adId prop is
 * forwarded to setAdId.
 */
package com.sdk.bdadsdk;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class BDBannerAdViewManager extends SimpleViewManager<BDBannerAdView> {
    @Override
    public String getName() {
        return "BDBannerAdView";
    }

    @Override
    protected BDBannerAdView createViewInstance(ThemedReactContext reactContext) {
        BDBannerAdView ad = new BDBannerAdView(reactContext.getCurrentActivity());
        reactContext.addLifecycleEventListener(ad);
        ad.setReactContext(reactContext);
        return ad;
    }

    @ReactProp(name = "adId", defaultInt = 1)
    public void setAdId(BDBannerAdView view, String adId) {
        view.setAdId(adId);
    }
}
