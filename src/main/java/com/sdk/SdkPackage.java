/*
 * Wires the app's native SDK bridges into React Native and relays activity lifecycle events to
 * those SDKs. React Native asks this package for its native modules and view managers, and each
 * module receives the application context. The static methods are meant to be called from the host
 * activity: init at startup, onPause and onResume on each pause and resume, and onDestroy at exit.
 * init must run before JavaScript calls ad methods such as BDAdModule's, because those build their
 * ads on the activity that init stores.
 */
package com.sdk;

import android.app.Activity;

import com.baidu.mobads.production.BaiduXAdSDKContext;
import com.cmcm.cmgame.CmGameSdk;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.drabevia.sdk.mduisdk.AdManager;
import com.sdk.bdadsdk.BDAdModule;
import com.sdk.bdadsdk.BDBannerAdViewManager;
import com.sdk.bdadsdk.BDCpuAdViewManager;
import com.sdk.cmgamesdk.CmGameModule;
import com.sdk.mdsdk.MDModule;
import com.sdk.mdsdk.MDUIModule;
import com.sdk.platform.PlatformModule;
import com.sdk.sigmobsdk.SigMobModule;
import com.sdk.svgaplayer.SVGAPlayerManager;
import com.sdk.tasdk.TAModule;
import com.sdk.tjadsdk.TJAdModule;
import com.sdk.ttadsdk.TTAdBannerManager;
import com.sdk.ttadsdk.TTAdModule;
import com.sdk.txadsdk.TXAdBannerManager;
import com.sdk.txadsdk.TXAdModule;
import com.sdk.umengsdk.AnalyticsModule;
import com.sdk.umengsdk.PushModule;
import com.sdk.umengsdk.UMengModule;
import com.sdk.wxsdk.WechatModule;
import com.sdk.xwsdk.XianWanModule;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SdkPackage implements ReactPackage {

    /**
     * Passes the host activity to each module's static init. BDAdModule, for example, keeps it in
     * a static field and builds its video, splash and interstitial ads on it.
     */
    public static void init(Activity context) {
        PlatformModule.init(context);
        // 40000 ms is 40 seconds: the analytics agent continues the same session if the app
        // resumes within that gap after a pause.
        MobclickAgent.setSessionContinueMillis(40000);
        // Lets the push agent record the app start for this activity.
        PushAgent.getInstance(context).onAppStart();
        MDUIModule.init(context);
        MDModule.init(context);
        SigMobModule.init(context);
        TTAdModule.init(context);
        TXAdModule.init(context);
        TJAdModule.init(context);
        BDAdModule.init(context);
        TAModule.init(context);
        CmGameModule.init(context);
    }

    /**
     * Call this from the host activity's own onPause so the analytics agent can time sessions.
     */
    public static void onPause(Activity context) {
        MobclickAgent.onPause(context);
    }

    /**
     * Call this from the host activity's own onResume; it pairs with onPause.
     */
    public static void onResume(Activity context) {
        MobclickAgent.onResume(context);
    }

    /**
     * The two AdManager calls use different classes: the imported one from com.drabevia.sdk.mduisdk,
     * the fully qualified one from com.drabevia.sdk.mdsdk.
     */
    public static void onDestroy(Activity context) {
        AdManager.getInstance(context).onAppExit();
        com.drabevia.sdk.mdsdk.AdManager.getInstance(context).onAppExit();
        // Releases the ad SDK's context and then clears the game SDK's click callback and page
        // state.
        BaiduXAdSDKContext.exit();
        CmGameSdk.INSTANCE.removeGameClickCallback();
        CmGameSdk.onPageDestroy();
    }
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        // The returned list has a fixed size. JavaScript finds each view by its manager's getName,
        // for example "BDBannerAdView".
        return Arrays.<ViewManager>asList(
                new BDCpuAdViewManager(),
                new BDBannerAdViewManager(),
                new SVGAPlayerManager(),
                new TTAdBannerManager(),
                new TXAdBannerManager()
        );
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // A new list and new module instances are built on each call. BDAdModule's constructor
        // stores its context in a static field, so the most recently built instance's context is
        // the one every instance uses.
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new PlatformModule(reactApplicationContext));
        modules.add(new WechatModule(reactApplicationContext));
        modules.add(new UMengModule(reactApplicationContext));
        modules.add(new AnalyticsModule(reactApplicationContext));
        modules.add(new PushModule(reactApplicationContext));
        modules.add(new XianWanModule(reactApplicationContext));
        modules.add(new MDUIModule(reactApplicationContext));
        modules.add(new MDModule(reactApplicationContext));
        modules.add(new SigMobModule(reactApplicationContext));
        modules.add(new TTAdModule(reactApplicationContext));
        modules.add(new TXAdModule(reactApplicationContext));
        modules.add(new TJAdModule(reactApplicationContext));
        modules.add(new BDAdModule(reactApplicationContext));
        modules.add(new TAModule(reactApplicationContext));
        modules.add(new CmGameModule(reactApplicationContext));

        return modules;
    }
}
