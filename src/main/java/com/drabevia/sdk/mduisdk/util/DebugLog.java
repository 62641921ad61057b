package com.drabevia.sdk.mduisdk.util;

/** The SDK's debug log, under the tag "mduisdk". */
public class DebugLog {

    public static void log(String msg) {
        AppUtils.log("mduisdk", msg);
    }
}
