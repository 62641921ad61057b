/* Stand-in for the Sigmob ad SDK: the app's id and key, which the stand-in's ads don't need. */
package com.sigmob.windad;

public class WindAdOptions {

    public WindAdOptions(String appId, String appKey) {
    }
}
