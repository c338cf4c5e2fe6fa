/*
 * Sends a WeChat pay request and routes the reply back to one waiting listener. The listener sits
 * in a static field guarded by the class lock: wechatPayUnifyOrder stores it before sending, and
 * onPayResp takes it and clears it. Each listener therefore hears at most one reply, and a reply
 * that arrives with no listener waiting is dropped. Starting a second order before a reply comes
 * replaces the first listener.
 */
package com.landerel.compress.diy.loginAndVip.wechatpay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Stand-in for the WeChat Pay billing host: no unified order and no signing; the request goes
 * through the real OpenSDK, and only a pay reply handed to onPayResp reports paid.
 */
public final class WechatPayTools {

    private static OnRequestListener pendingListener;

    private WechatPayTools() {
    }

    public static void wechatPayUnifyOrder(Activity activity, String appId, String mchId, String apiKey,
                                           WechatModel model, OnRequestListener listener) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = mchId;
        req.nonceStr = String.valueOf(System.nanoTime());
        // Seconds since the epoch, as a decimal string.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        req.extData = model.getOrderNo();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        synchronized (WechatPayTools.class) {
            // Stored before sendReq so that a reply arriving right after the send still finds its
            // listener.
            pendingListener = listener;
        }
        if (!api.sendReq(req)) {
            listener.onCallback(-1, "支付失败：未安装微信");
        }
    }

    /**
     * Hands a WeChat pay reply to the listener of the order in progress.
     */
    public static void onPayResp(BaseResp resp) {
        OnRequestListener listener;
        synchronized (WechatPayTools.class) {
            listener = pendingListener;
            pendingListener = null;
        }
        if (listener == null) {
            return;
        }
        String errInfo = resp.errStr;
        if (errInfo == null || errInfo.length() == 0) {
            // When the reply carries no text, a user cancel gets its own message and every other
            // code gets a generic failure text.
            errInfo = resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败";
        }
        listener.onCallback(resp.errCode, errInfo);
    }
}
