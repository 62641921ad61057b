/* Stand-in for React Native (the host that loads SdkPackage): only the members the project calls. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable e);
}
