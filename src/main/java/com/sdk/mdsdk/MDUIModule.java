/*
 * Gives JS the SDK's own list screens through MDUIModule, using the UI variant of AdManager. The
 * host calls the static init with an Activity; registerApp then initialises the SDK, and the two
 * goto methods open the common task list or the WeChat task set list.
 */
package com.sdk.mdsdk;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.drabevia.sdk.mduisdk.AdManager;

public class MDUIModule extends ReactContextBaseJavaModule
{
    private static final String TAG = "MyApplication";
    private static Activity _act;
    private static ReactApplicationContext _ct;

    public MDUIModule(ReactApplicationContext reactContext)
    {
        super(reactContext);
        _ct = reactContext;
    }

    public static void init(Activity act)
    {
        _act = act;
    }

    @Override
    public String getName() {
        return "MDUIModule";
    }

    @ReactMethod
    public void  registerApp(String appid, String appkey, String reservedInfo)
    {
        // Like MDModule.registerApp, reorders the arguments to appid, reservedInfo, appkey; each
        // method here does nothing until init has supplied an Activity.
        if (_act != null)
            AdManager.getInstance(_act).init(_act, appid, reservedInfo, appkey);
    }

    @ReactMethod
    public void gotoCommonAdList()
    {
        if (_act != null)
            AdManager.getInstance(_act).openCommonTaskList(_act);
    }

    @ReactMethod
    public void gotoWechatAdList()
    {
        if (_act != null)
            AdManager.getInstance(_act).openWeChatTaskSetList(_act);
    }
}
