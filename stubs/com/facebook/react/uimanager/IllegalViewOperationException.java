/* Stand-in for React Native (the host that loads SdkPackage): only the members the project calls. */
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
}
