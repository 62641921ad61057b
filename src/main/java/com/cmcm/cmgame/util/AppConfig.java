/*
 * Process-wide static holder for the context, application, debug flag, app credentials and host
 * callbacks that the SDK reads from anywhere. Every field starts null or false and is filled only
 * by its setter, so setup must run before any getter is used; nothing here checks that.
 */
package com.cmcm.cmgame.util;

import android.app.Application;
import android.content.Context;

import com.cmcm.cmgame.IAppCallback;
import com.cmcm.cmgame.IGamePlayTimeCallback;
import com.cmcm.cmgame.IImageLoader;
import com.cmcm.cmgame.remote.UserAccount;

import java.util.UUID;

public class AppConfig {

  /**
   * Read by PermissionUtils for its permission checks; while it is null those checks report
   * nothing missing.
   */
  private static Context appContext;

  private static Application application;

  private static boolean debugMode = false;

  private static String appId;

  private static String appKey;

  private static String appSecret;

  /**
   * Used by ImageHelper for every image load; must be set before any image is requested.
   */
  private static IImageLoader imageLoader;

  private static IAppCallback appCallback;

  private static IGamePlayTimeCallback playTimeCallback;

  public static void setContext(Context context) {
    appContext = context;
  }

  public static Context getContext() {
    return appContext;
  }

  public static Application getApplication() {
    return application;
  }

  public static void setApplication(Application app) {
    application = app;
  }

  public static boolean isDebugMode() {
    return debugMode;
  }

  public static void setDebugMode(boolean debugMode) {
    AppConfig.debugMode = debugMode;
  }

  /**
   * Not stored here: read from the user session on each call.
   */
  public static long getUserId() {
    return UserAccount.UserSession.getUserId();
  }

  public static String getAppId() {
    return appId;
  }

  public static void setAppId(String appId) {
    AppConfig.appId = appId;
  }

  /**
   * Install id of the client: made once and kept in the SDK's preferences.
   */
  public static String getClientIid() {
    String clientIid = PrefsUtils.getString("client_iid", null);
    if (clientIid == null) {
      clientIid = UUID.randomUUID().toString();
      PrefsUtils.putString("client_iid", clientIid);
    }
    return clientIid;
  }

  public static String getAppKey() {
    return appKey;
  }

  public static void setAppKey(String appKey) {
    AppConfig.appKey = appKey;
  }

  public static String getAppSecret() {
    return appSecret;
  }

  public static void setAppSecret(String appSecret) {
    AppConfig.appSecret = appSecret;
  }

  public static IImageLoader getImageLoader() {
    return imageLoader;
  }

  public static void setImageLoader(IImageLoader imageLoader) {
    AppConfig.imageLoader = imageLoader;
  }

  public static IAppCallback getAppCallback() {
    return appCallback;
  }

  public static void setAppCallback(IAppCallback appCallback) {
    AppConfig.appCallback = appCallback;
  }

  public static IGamePlayTimeCallback getPlayTimeCallback() {
    return playTimeCallback;
  }

  public static void setPlayTimeCallback(IGamePlayTimeCallback playTimeCallback) {
    AppConfig.playTimeCallback = playTimeCallback;
  }

  /**
   * Fixed string built into the code, not configurable.
   */
  public static String getSdkVersion() {
    return "20190617112135";
  }
}
