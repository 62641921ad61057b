/*
 * Exposes the banner view to React Native under the name TXBannerAdView. The appId and adId props
 * are stored on the view, and after each batch of prop updates the view is asked to load with
 * both, reloading only if they changed. Banner callbacks come back through onReceiveNativeEvent as
 * TXBANNER_EVENT, which JS receives through the onBannerEvent prop. Each created view is
 * registered for host lifecycle events and unregistered when React drops it.
 */
package com.sdk.txadsdk;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Each banner view keeps the appId and adId its own props gave.
 */
public class TXAdBannerManager extends SimpleViewManager<TXAdBannerView> {
    /**
     * Overwritten by every createViewInstance, so events and listener removal use the context of
     * the most recently created view.
     */
    private ThemedReactContext mReactContext = null;

    @Override
    public String getName() {
        return "TXBannerAdView";
    }

    @Override
    protected TXAdBannerView createViewInstance(ThemedReactContext reactContext) {
        mReactContext = reactContext;
        // The view gets the current Activity as its context, and onHostDestroy later compares
        // against that Activity.
        TXAdBannerView bv = new TXAdBannerView(mReactContext.getCurrentActivity(), this);
        reactContext.addLifecycleEventListener(bv);
        bv.setReactContext(reactContext);
        return bv;
    }

    @ReactProp(name = "appId")
    public void setAppId(TXAdBannerView view, String appId){
        view.mAppIdProp = appId;
    }

    @ReactProp(name = "adId")
    public void setAdId(TXAdBannerView view, String adId){
        view.mAdIdProp = adId;
    }

    /**
     * Runs after all props of one update are applied, so loadAD sees both ids together whichever
     * setter ran first. A prop that was never set is passed as null.
     */
    @Override
    protected void onAfterUpdateTransaction(TXAdBannerView view) {
        super.onAfterUpdateTransaction(view);
        //在这里可以取到所有参数并对视图进行基本的初始化
        view.loadAD(view.mAppIdProp, view.mAdIdProp);
    }

    @Override
    public void onDropViewInstance(TXAdBannerView view) {
        super.onDropViewInstance(view);
        mReactContext.removeLifecycleEventListener(view);
    }

    /**
     * Maps the native event name to the JS prop; the name here must match the one TXAdBannerView
     * sends.
     */
    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        //注册的事件名称要和JS代码中的事件名称一致
        return MapBuilder.<String, Object>builder().put(
                "TXBANNER_EVENT",
                MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onBannerEvent"))).build();
    }

    //向JS发出事件
    public void onReceiveNativeEvent(TXAdBannerView view, String event, WritableMap map) {
        //调用getJSModule方法获取JS中的对应实例,receiveEvent的参数与JS代码中注册的事件参数保持一致
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), event, map);
    }
}
