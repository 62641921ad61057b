package com.sdk.xwsdk;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * React Native module registered for the XianWan task wall.
 */
public class XianWanModule extends ReactContextBaseJavaModule {

    public XianWanModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "XianWanModule";
    }
}
