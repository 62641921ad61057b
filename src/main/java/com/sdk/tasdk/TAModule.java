package com.sdk.tasdk;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * React Native module registered for the TA SDK; it keeps the host activity like its siblings.
 */
public class TAModule extends ReactContextBaseJavaModule {

    private static Activity _act;

    public static void init(Activity act) {
        _act = act;
    }

    public TAModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TAModule";
    }
}
