/*
 * Answers connectivity questions from ConnectivityManager's active network; a missing service or
 * no active network counts as offline.
 */
package com.fc.tjcpl.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Connected, not merely connecting.
        return info != null && info.isConnected();
    }

    /** True when the active network is a mobile (metered cellular) one. */
    public static boolean isMobileNetwork() {
        NetworkInfo info = activeNetwork(AppContextHolder.getContext());
        // Uses the holder's context, so AppContextHolder.init must have run; wifi and other
        // network types give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
