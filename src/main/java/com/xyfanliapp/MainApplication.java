/*
 * Sets up the app process: onCreate runs Util.init once per launch, and getPackages hands React
 * Native a single SdkPackage, the only native package the JS side gets.
 */
package com.xyfanliapp;

import android.app.Application;

import com.common.Util;
import com.facebook.react.ReactPackage;
import com.sdk.SdkPackage;

import java.util.Collections;
import java.util.List;

/**
 * The app: React Native loads the packages listed here.
 */
public class MainApplication extends Application {

    public List<ReactPackage> getPackages() {
        return Collections.<ReactPackage>singletonList(new SdkPackage());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Util.init(this);
    }
}
