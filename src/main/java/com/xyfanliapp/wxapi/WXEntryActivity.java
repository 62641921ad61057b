/*
 * Receives WeChat's callback intents: the launching intent and any later one are both passed to
 * the shared WeChat API, which calls onResp; each response goes on to WechatModule and the screen
 * then closes.
 */
package com.xyfanliapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sdk.wxsdk.WechatModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat returns here after a login, share or mini program launch; the answer goes to WechatModule.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatModule.getWechatAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest answer rather than the one that first opened
        // the screen.
        setIntent(intent);
        WechatModule.getWechatAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatModule.onMessage(resp);
        finish();
    }
}
