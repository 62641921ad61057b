/*
 * Calls the fragment's loadSignData on each click of the view it is set on, loading its sign tasks
 * again.
 */
package com.drabevia.sdk.mduisdk;

import android.view.View;

public class DailySignFragmentLoadListener implements View.OnClickListener {
    private final DailySignFragment host;

    public DailySignFragmentLoadListener(DailySignFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.loadSignData();
    }
}
