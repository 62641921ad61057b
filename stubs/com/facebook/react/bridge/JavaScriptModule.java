/* Stand-in for React Native (the host that loads SdkPackage): only the members the project calls. */
package com.facebook.react.bridge;

/** A JS-side module; the host answers calls on it by printing and recording them. */
public interface JavaScriptModule {
}
