/* Stand-in for the Baidu ad SDK: its video ad manager. The stand-in's ads need no app id. */
package com.baidu.mobad.video;

import android.content.Context;

public class XAdManager {
    private static XAdManager instance;

    public static synchronized XAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new XAdManager();
        }
        return instance;
    }

    public void setAppSid(String appSid) {
    }
}
