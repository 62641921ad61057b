package com.fc.tjcpl.sdk.utils;

import android.content.Context;

/** Looks the SDK's resources up by name in the host app's package. */
public final class ResourceUtils {

    public static int getIdentifier(Context ctx, String defType, String name) {
        return ctx.getResources().getIdentifier(name, defType, ctx.getPackageName());
    }
}
