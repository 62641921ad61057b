package com.sdk.xwsdk;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * React Native module that SdkPackage registers under this name; nothing in the tree gives it methods yet.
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
