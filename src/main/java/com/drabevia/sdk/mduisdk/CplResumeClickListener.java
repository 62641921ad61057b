/*
 * Launches the game exactly as CplBottomClickListener does, under a second name for another
 * button.
 */
package com.drabevia.sdk.mduisdk;

public class CplResumeClickListener extends CplBottomClickListener {

    public CplResumeClickListener(CplWebViewActivity activity) {
        super(activity);
    }
}
