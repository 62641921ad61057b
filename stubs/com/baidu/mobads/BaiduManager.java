/* Stand-in for the Baidu ad SDK: its start. The stand-in needs no setup. */
package com.baidu.mobads;

import android.content.Context;

public class BaiduManager {

    public static void init(Context context) {
    }
}
