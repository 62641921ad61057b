/* Stand-in for the Umeng push SDK (a push service): it registers nowhere and delivers nothing;
 * each call is written to the log (tag "PushAgent"). */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        Log.i("PushAgent", "onAppStart");
    }
}
