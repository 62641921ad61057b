/* Stand-in for the Baidu ad SDK: what a SplashAd reports, with the close of its landing page. */
package com.baidu.mobads;

public interface SplashLpCloseListener {
    void onLpClosed();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
