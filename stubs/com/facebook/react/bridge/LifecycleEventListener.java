/* Stand-in for React Native (the host that loads SdkPackage): only the members the project calls. */
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
