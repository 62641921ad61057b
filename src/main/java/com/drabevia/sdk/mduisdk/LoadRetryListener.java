/*
 * Calls WallListFragment.loadData(false) on each click of the view it is set on.
 */
package com.drabevia.sdk.mduisdk;

import android.view.View;

public class LoadRetryListener implements View.OnClickListener {
    private final WallListFragment host;

    public LoadRetryListener(WallListFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.loadData(false);
    }
}
