/* Stand-in for the Umeng common SDK: its start, which the analytics and push stand-ins don't need;
 * each call is written to the log (tag "UMConfigure"). */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    private static final String TAG = "UMConfigure";
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, "init " + appKey + " " + channel + " " + deviceType);
    }

    /** Reached by reflection only: the integration (e.g. "react-native") and its version. */
    private static void setWraperType(String wrapperType, String wrapperVersion) {
        Log.i(TAG, "setWraperType " + wrapperType + " " + wrapperVersion);
    }
}
