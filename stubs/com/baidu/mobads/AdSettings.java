/* Stand-in for the Baidu ad SDK: its settings. The stand-in fetches nothing, so it keeps none. */
package com.baidu.mobads;

public class AdSettings {

    public static void setSupportHttps(boolean support) {
    }
}
