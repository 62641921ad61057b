package com.drabevia.sdk.mduisdk.util;

import android.support.v4.content.FileProvider;

/**
 * The SDK's FileProvider (authority &lt;package&gt;.mduifileprovider) for handing downloaded APKs to the
 * installer. Created when the process starts, it also gives AppUtils the context its lookups by name
 * need, so a screen restored after a restart finds its layout.
 */
public class UiFileProvider extends FileProvider {

    @Override
    public boolean onCreate() {
        AppUtils.init(getContext());
        return super.onCreate();
    }
}
