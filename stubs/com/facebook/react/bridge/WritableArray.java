/* Stand-in for React Native (the host that loads SdkPackage): only the members the project calls. */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushMap(WritableMap map);
}
