/*
 * Coordinates WeChat sign-in. init creates and registers the OpenSDK API, authorize stores the
 * caller's callback and sends an auth request, and handleResp, called when the reply comes back,
 * gives the result to that stored callback exactly once. init must run before authorize, or every
 * request fails at once.
 */
package com.landerel.compress.diy.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in through the OpenSDK: sends the auth request and hands the reply, delivered by
 * WXEntryActivity, to the waiting callback.
 */
public final class WechatAuth {
    private static final WechatAuth instance = new WechatAuth();

    private IWXAPI api;
    /**
     * Only one request waits at a time: a new authorize replaces an earlier callback, and that
     * earlier callback then never hears back.
     */
    private AuthCallback pending;

    private WechatAuth() {
    }

    public static void init(Context context, String appId) {
        synchronized (instance) {
            instance.api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
            instance.api.registerApp(appId);
        }
    }

    public static WechatAuth getInstance() {
        return instance;
    }

    public void authorize(AuthCallback callback) {
        boolean sent;
        synchronized (this) {
            pending = callback;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The request state is the current time in milliseconds.
            req.state = String.valueOf(System.currentTimeMillis());
            // The request is sent only when init has run, WeChat is installed and the SDK accepts
            // it. Otherwise the stored callback is cleared, so a late reply finds nothing.
            sent = api != null && api.isWXAppInstalled() && api.sendReq(req);
            if (!sent) {
                pending = null;
            }
        }
        if (!sent) {
            // Called outside the lock, so the callback can call back into this object without the
            // monitor held.
            callback.onFailure();
        }
    }

    public void handleResp(BaseResp resp) {
        AuthCallback callback;
        synchronized (this) {
            callback = pending;
            // Taken and cleared under the lock, so a repeated reply reaches the callback only
            // once.
            pending = null;
        }
        if (callback == null) {
            return;
        }
        // Success needs both ERR_OK and an auth reply, whose code is passed on. Any error other
        // than a user cancel, such as ERR_AUTH_DENIED, is a failure.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            callback.onSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel();
        } else {
            callback.onFailure();
        }
    }

    public interface AuthCallback {
        void onSuccess(String code);

        void onCancel();

        void onFailure();
    }
}
