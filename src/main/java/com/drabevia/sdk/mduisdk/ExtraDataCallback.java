package com.drabevia.sdk.mduisdk;

import android.view.View;

import com.drabevia.sdk.mduisdk.model.AdData2;

import java.util.List;

/** Puts the market tasks into the common list: on top for display type 1, else at the end. */
public class ExtraDataCallback implements ListCallback {
    private final WallListFragment fragment;

    public ExtraDataCallback(WallListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<AdData2> list) {
        fragment.adapter.addData(fragment.displayType == 1 ? 0 : fragment.adapter.getItemCount(), list);
        fragment.adapter.refresh();
        if (!fragment.adapter.isEmpty()) {
            fragment.loadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(String msg) {
    }
}
