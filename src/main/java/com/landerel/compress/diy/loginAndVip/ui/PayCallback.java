/*
 * Receives the payment result for one order and passes it to a PayResultTask on the UI thread,
 * because handling the result touches views.
 */
package com.landerel.compress.diy.loginAndVip.ui;

import com.landerel.compress.diy.loginAndVip.wechatpay.OnRequestListener;

final class PayCallback implements OnRequestListener {

    PayCallback(VipActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    VipActivity activity;
    String orderNo;

    @Override
    public final void onCallback(int code, String errInfo) {
        activity.runOnUiThread(new PayResultTask(this,code,errInfo));
    }
}
