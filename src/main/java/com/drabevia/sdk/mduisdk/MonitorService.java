package com.drabevia.sdk.mduisdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the market task's monitor so that the process keeps running while the user is in the
 * app market and the task's app; AdManager.onAppExit stops it.
 */
public class MonitorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
