/*
 * Hosts one banner ad and forwards its callbacks to JS. loadAD compares the requested ids with the
 * last ones, and when either differs it gets a banner from getBanner and starts a load. getBanner
 * reuses the current banner if the ad id is unchanged; otherwise it destroys that banner and adds
 * a new, centered one. Each banner callback becomes a map holding the key "TXBanner" and a status
 * string, sent through the manager as TXBANNER_EVENT, and requestLayout posts an explicit measure
 * and layout so the added banner gets sized.
 */
package com.sdk.txadsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class TXAdBannerView extends RelativeLayout implements LifecycleEventListener {
    private ReactContext mReactContext = null;
    /**
     * Ids from the last loadAD call. Starting as empty strings makes the first call with real ids
     * load.
     */
    private String mAppId = "";
    private String mAdId = "";
    private Context mContext;
    /**
     * Always this same view; the listener callbacks pass it so the event is sent to this view's
     * React tag.
     */
    private TXAdBannerView mContainer;
    private TXAdBannerManager mManager = null;
    private UnifiedBannerView mBanner = null;
    /** The ids the props gave, loaded after each prop batch. */
    String mAppIdProp = null;
    String mAdIdProp = null;

    TXAdBannerView(Context context, TXAdBannerManager manager){
        super(context);
        mContext = context;
        mContainer = this;
        mManager = manager;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
    }

    public void setReactContext(ReactContext rc) {
        mReactContext = rc;
    }

    /**
     * Example: props "a" and "b" the first time differ from "" and "", so a banner loads; the same
     * props again load nothing; changing only adId to "c" makes getBanner destroy the old banner
     * and load a new one.
     */
    public void loadAD(String appId, String adId) {
        if (!TextUtils.equals(appId, mAppId) || !TextUtils.equals(mAdId, adId)) {
            getBanner(appId, adId).loadAD();
        }
        // These are updated only after getBanner, whose reuse check relies on mAdId still holding
        // the previous ad id.
        mAppId = appId;
        mAdId = adId;
    }

    private UnifiedBannerView getBanner(String pAppId, String pAdId) {
        Log.e("xxxx", pAppId + ":" + pAdId);
        // Reuse happens when only appId changed. The existing banner keeps the app id it was built
        // with and is simply loaded again.
        if ((null != mBanner) && (mAdId.equals(pAdId))){
            return mBanner;
        } else if (null != mBanner) {
            mContainer.removeView(mBanner);
            mBanner.destroy();
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        // Built from the React context's current Activity rather than mContext, which needs
        // setReactContext to have run; the manager calls it right after construction.
        mBanner = new UnifiedBannerView(mReactContext.getCurrentActivity(), pAppId, pAdId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.i("xxxx", "onNoAD:" + String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg()));
                // Each callback sends this same shape, the TXBanner key with one status string;
                // only the no-ad case also logs the error code and message.
                WritableMap event = Arguments.createMap();
                event.putString("TXBanner", "NO_AD");
                mManager.onReceiveNativeEvent(mContainer, "TXBANNER_EVENT", event);
            }

            @Override
            public void onADReceive() {
                Log.i("xxxx", "onADReceive");
                WritableMap event = Arguments.createMap();
                event.putString("TXBanner", "AD_RECEIVE");
                mManager.onReceiveNativeEvent(mContainer, "TXBANNER_EVENT", event);
            }

            @Override
            public void onADExposure() {
                Log.i("xxxx", "onADExposure");
                WritableMap event = Arguments.createMap();
                event.putString("TXBanner", "AD_EXPOSURE");
                mManager.onReceiveNativeEvent(mContainer, "TXBANNER_EVENT", event);
            }

            @Override
            public void onADClosed() {
                Log.i("xxxx", "onADClosed");
                WritableMap event = Arguments.createMap();
                event.putString("TXBanner", "AD_CLOSED");
                mManager.onReceiveNativeEvent(mContainer, "TXBANNER_EVENT", event);
            }

            @Override
            public void onADClicked() {
                Log.i("xxxx", "onADClicked");
                WritableMap event = Arguments.createMap();
                event.putString("TXBanner", "AD_CLICKED");
                mManager.onReceiveNativeEvent(mContainer, "TXBANNER_EVENT", event);
            }

            @Override
            public void onADLeftApplication() {
                Log.i("xxxx", "onADLeftApplication");
                WritableMap event = Arguments.createMap();
                event.putString("TXBanner", "AD_LEFT_APPLICATION");
                mManager.onReceiveNativeEvent(mContainer, "TXBANNER_EVENT", event);
            }

            @Override
            public void onADOpenOverlay() {
                Log.i("xxxx", "onADOpenOverlay");
                WritableMap event = Arguments.createMap();
                event.putString("TXBanner", "AD_OPEN_OVERLAY");
                mManager.onReceiveNativeEvent(mContainer, "TXBANNER_EVENT", event);
            }

            @Override
            public void onADCloseOverlay() {
                Log.i("xxxx", "onADCloseOverlay");
                WritableMap event = Arguments.createMap();
                event.putString("TXBanner", "AD_CLOSE_OVERLAY");
                mManager.onReceiveNativeEvent(mContainer, "TXBANNER_EVENT", event);
            }
        });

        mContainer.addView(mBanner, params);
        return mBanner;
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    /**
     * Cleans up only when the current Activity is the one this view was built with. If it is null
     * or a different Activity, the banner stays and the listener remains registered.
     */
    @Override
    public void onHostDestroy() {
        Activity currentActivity = mReactContext.getCurrentActivity();
        if(null != currentActivity && currentActivity == mContext) {
            mContainer.removeAllViews();
            if (mBanner != null) {
                mBanner.destroy();
            }
            mReactContext.removeLifecycleEventListener(this);
        }
    }

    /**
     * Measures the view at exactly its current width and height and lays it out at its current
     * bounds, which also lays out its children.
     */
    private final Runnable measureAndLayout = () -> {
        measure(
                MeasureSpec.makeMeasureSpec(getWidth(),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };

    /**
     * Posting defers the measure and layout until after the current pass. Without it, a banner
     * added here may keep a zero size, because React Native drives this view's layout itself.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }
}
