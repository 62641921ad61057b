package com.xyfanliapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.sdk.SdkPackage;

/**
 * The screen that shows the JS app; it hands its lifecycle to the SDK bridge.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        SdkPackage.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkPackage.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkPackage.onPause(this);
    }

    @Override
    protected void onDestroy() {
        SdkPackage.onDestroy(this);
        super.onDestroy();
    }
}
