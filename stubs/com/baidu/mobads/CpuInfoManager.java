/* Stand-in for the Baidu ad SDK: the content feed page's address. The stand-in server serves the
 * feed page, for the app id and channel given. */
package com.baidu.mobads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import standin.StandInServer;

public class CpuInfoManager {

    public interface UrlListener {
        void onUrl(String url);
    }

    public static void getCpuInfoUrl(Context context, String appSid, int channelId, UrlListener listener) {
        String url = Uri.parse(StandInServer.baseUrl() + "/baidu/cpu").buildUpon()
                .appendQueryParameter("appsid", appSid)
                .appendQueryParameter("channel", String.valueOf(channelId)).build().toString();
        new Handler(Looper.getMainLooper()).post(() -> listener.onUrl(url));
    }
}
