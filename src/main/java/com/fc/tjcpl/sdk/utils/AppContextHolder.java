package com.fc.tjcpl.sdk.utils;

import android.content.Context;

/** The application Context of the SDK, set when the SDK starts. */
public final class AppContextHolder {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
