package com.drabevia.sdk.mduisdk;

/** Built by WallListDetailActivity's constructor, before the activity has a context; it holds nothing. */
public class DetailHelper {

    public DetailHelper(WallListDetailActivity activity) {
    }
}
