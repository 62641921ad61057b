/* Stand-in for the Baidu ad SDK: the content feed view. With an app id and a block id it shows a
 * plain teal placeholder in place of the feed; otherwise it stays empty. No network. */
package com.baidu.mobads;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

public class CpuAdView extends View {

    /** config: the feed's display options; the stand-in takes none. */
    public CpuAdView(Activity activity, String appSid, String blockId, Object config) {
        super(activity);
        if (!TextUtils.isEmpty(appSid) && !TextUtils.isEmpty(blockId)) {
            setBackgroundColor(Color.rgb(0x1F, 0x9E, 0x96));
        }
    }
}
