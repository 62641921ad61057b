/*
 * Calls DailySignActivity's loadSignData on each click of the view it is set on, loading the sign
 * list again.
 */
package com.drabevia.sdk.mduisdk;

import android.view.View;

public class DailySignLoadListener implements View.OnClickListener {
    private final DailySignActivity host;

    public DailySignLoadListener(DailySignActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.loadSignData();
    }
}
