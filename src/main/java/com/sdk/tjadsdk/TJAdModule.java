/*
 * Holds the activity that the host passes to init. When JS calls openTask, it starts TJActivity
 * from that activity with the task's id, name, package and APK address as extras.
 */
package com.sdk.tjadsdk;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fc.tjcpl.sdk.TJActivity;

/**
 * React Native module of the TJ download SDK: opens the SDK's download screen for one task.
 */
public class TJAdModule extends ReactContextBaseJavaModule {

    private static Activity _act;

    public static void init(Activity act) {
        _act = act;
    }

    public TJAdModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TJAdModule";
    }

    @ReactMethod
    public void openTask(String taskId, String appName, String packageName, String apkUrl) {
        // init must have run first; the extra keys are TJActivity's constants, which it reads back
        // in onCreate.
        Intent intent = new Intent(_act, TJActivity.class)
                .putExtra(TJActivity.EXTRA_TASK_ID, taskId)
                .putExtra(TJActivity.EXTRA_APP_NAME, appName)
                .putExtra(TJActivity.EXTRA_PACKAGE_NAME, packageName)
                .putExtra(TJActivity.EXTRA_APK_URL, apkUrl);
        // Started from an activity, so no new-task flag is needed.
        _act.startActivity(intent);
    }
}
