/*
 * Calls the fragment's loadAd on each click of the view it is set on, loading the market tasks
 * again.
 */
package com.drabevia.sdk.mduisdk;

import android.view.View;

public class AppMarketLoadListener implements View.OnClickListener {
    private final AppMarketFragment host;

    public AppMarketLoadListener(AppMarketFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.loadAd();
    }
}
