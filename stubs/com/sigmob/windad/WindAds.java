/* Stand-in for the Sigmob ad SDK: its start. The stand-in's ads need no app id or key. */
package com.sigmob.windad;

import android.app.Application;

public class WindAds {
    private static WindAds instance;

    public static synchronized WindAds sharedAds() {
        if (instance == null) {
            instance = new WindAds();
        }
        return instance;
    }

    public void startWithOptions(Application application, WindAdOptions options) {
    }
}
