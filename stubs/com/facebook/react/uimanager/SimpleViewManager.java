/* Stand-in for React Native (the host that loads SdkPackage): only the members the project calls. */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
