/*
 * Receives WeChat's result intents. onCreate lets the SDK parse the launching intent and dispatch
 * it to this handler. onResp passes every reply to the WechatAuth singleton and closes the screen.
 * Requests from WeChat are ignored.
 */
package com.landerel.compress.diy.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.landerel.compress.diy.util.WechatAuth;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The activity WeChat calls back with its replies; sign-in replies go to WechatAuth.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent cannot be handled, no callback will come, so the screen closes here
        // instead of staying open and empty.
        if (!WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatAuth.getInstance().handleResp(resp);
        // Finishes after every reply, whether it succeeded or not.
        finish();
    }
}
