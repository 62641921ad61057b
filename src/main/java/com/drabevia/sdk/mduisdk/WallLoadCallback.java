package com.drabevia.sdk.mduisdk;

import com.drabevia.sdk.mduisdk.model.AdData2;

import java.util.List;

/**
 * A page of WallListFragment's tasks; a next page that failed or was empty is asked again next
 * time. After a first page, the market tasks join the list when the server's display type says so.
 */
public class WallLoadCallback implements ListCallback {
    private final WallListFragment fragment;
    private final boolean loadMore;

    public WallLoadCallback(WallListFragment fragment, boolean loadMore) {
        this.fragment = fragment;
        this.loadMore = loadMore;
    }

    @Override
    public void onSuccess(List<AdData2> list) {
        fragment.loading = false;
        if (loadMore && list.isEmpty()) {
            fragment.page--;
        }
        ListCallback.show(fragment.adapter, fragment.loadView, fragment.refreshLayout, list, loadMore);
        if (!loadMore && fragment.displayType != 0) {
            fragment.requestExtraData();
        }
    }

    @Override
    public void onFailure(String msg) {
        fragment.loading = false;
        if (loadMore) {
            fragment.page--;
        }
        ListCallback.show(fragment.adapter, fragment.loadView, fragment.refreshLayout, null, loadMore);
    }
}
