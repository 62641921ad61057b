/*
 * Initializes Umeng analytics from JS. registerApp first marks the SDK as running under a
 * react-native wrapper through reflection. It then initializes the SDK with the channel, key and
 * secret, and then sets the page collection mode and uncaught exception catching.
 */
package com.sdk.umengsdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UMengModule extends ReactContextBaseJavaModule {
  /**
   * Set by the constructor and passed to UMConfigure.init as the context.
   */
  private static ReactApplicationContext _ct = null;
  private static final String TAG = "MyApplication";

  public UMengModule(ReactApplicationContext reactContext) {
      super(reactContext);
      UMengModule._ct = reactContext;
  }

  @Override
  public String getName() {
      return "UMengModule";
  }

  @ReactMethod
  public void registerApp(String channel, String appkey, String appsecret){
      // The wrapper type is set before UMConfigure.init is called.
      initRN("react-native", "2.0");
      Log.v(TAG,channel+":"+appkey);
      UMConfigure.init(_ct, appkey, channel, UMConfigure.DEVICE_TYPE_PHONE, appsecret);
      MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
      MobclickAgent.setCatchUncaughtExceptions(true);
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private static void initRN(String wrapperType, String wrapperVersion) {
      Class<?> c;
      // 反射 UMConfigure类下的setWraperType方法

      try {
          // The method is found with getDeclaredMethod and setAccessible, so a non-public
          // setWraperType is also reachable; it is invoked with a null receiver because it is
          // static.
          c = Class.forName("com.umeng.commonsdk.UMConfigure");
          Method setWraperTypeMethod = c.getDeclaredMethod("setWraperType", String.class, String.class);
          setWraperTypeMethod.setAccessible(true);
          setWraperTypeMethod.invoke(null, wrapperType, wrapperVersion);
          return;
      } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException e) {
          // Failures are only printed, so registerApp still goes on to initialize the SDK.
          e.printStackTrace();
      }
  }
}
