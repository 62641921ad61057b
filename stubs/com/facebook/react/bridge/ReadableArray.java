/* Stand-in for React Native (the host that loads SdkPackage): only the members the project calls. */
package com.facebook.react.bridge;

public interface ReadableArray {
    boolean getBoolean(int index);

    int getInt(int index);

    double getDouble(int index);
}
