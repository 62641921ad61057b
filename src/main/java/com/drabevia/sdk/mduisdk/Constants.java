package com.drabevia.sdk.mduisdk;

public class Constants {
    /** The SDK's SharedPreferences: the init parameters and the server's config. */
    public static final String PREFS_NAME = "mdui_sdk";
    public static final String APP_ID = "appid";
    /** The user's id in the host app (init's reservedInfo). */
    public static final String CUID = "cuid";
    /** The app key, also the secret that signs the CPL page's address. */
    public static final String CHANNEL_ID = "channelid";
    /** Report status: a task's APK finished downloading. */
    public static final String DOWNLOAD_SUCCESS = "1";

    /** The service that keeps the process running while a market task is watched. */
    public static String getServiceClassName() {
        return MonitorService.class.getName();
    }
}
