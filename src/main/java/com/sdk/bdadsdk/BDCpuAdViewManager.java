package com.sdk.bdadsdk;

import android.widget.RelativeLayout;

import com.baidu.mobads.CpuAdView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class BDCpuAdViewManager extends SimpleViewManager<BDCpuAdView> {
    private String appSid = null;
    private String blockId = null;
    private ThemedReactContext _context = null;

    @Override
    public String getName() {
        return "BDCpuAdView";
    }
    @Override
    protected BDCpuAdView createViewInstance(ThemedReactContext reactContext) {
        _context = reactContext;
        return new BDCpuAdView(_context);
    }
    @ReactProp(name = "appSid", defaultInt = 1)
    public void setAppsid(BDCpuAdView view, String appsid) {
        appSid = appsid;
        resetView(view);
    }

    @ReactProp(name = "blockId", defaultInt = 1)
    public void setBlockid(BDCpuAdView view, String bid) {
        blockId = bid;
        resetView(view);
    }

    /**
     * The CPU ad view is built only once both appSid and blockId are non-null. Setting either
     * again removes the old view and builds a new one.
     */
    private void resetView(BDCpuAdView view) {
        if (appSid != null && blockId != null) {
            view.removeAllViews();
            RelativeLayout.LayoutParams cpuLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            cpuLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Uses the current activity of the context most recently passed to createViewInstance.
            CpuAdView cpuAdView = new CpuAdView(_context.getCurrentActivity(), appSid, blockId, null);
            view.addView(cpuAdView, cpuLp);
        }
    }
}
