package com.sdk.umengsdk;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * React Native module registered for Umeng push; SdkPackage starts the push agent itself.
 */
public class PushModule extends ReactContextBaseJavaModule {

    public PushModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PushModule";
    }
}
