/* Stand-in for the Baidu ad SDK: its process-wide context. The stand-in holds nothing to release. */
package com.baidu.mobads.production;

public class BaiduXAdSDKContext {

    public static void exit() {
    }
}
