package com.drabevia.sdk.mduisdk;

import android.support.v7.widget.RecyclerView;

/** Asks for more when a list comes to rest at its end: the next page, or a fresh load of a list without pages. */
public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
            onBottom();
        }
    }

    abstract void onBottom();
}
