/*
 * Acts on a payment result on the UI thread. Code 0 means paid, so the order is reported to the
 * server. Any other code, positive or negative, hides the loading indicator and shows errInfo next
 * to the top bar.
 */
package com.landerel.compress.diy.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.landerel.compress.diy.ViewIds;

final class PayResultTask implements Runnable {

    PayResultTask(PayCallback callback, int code, String errInfo) {
        this.callback = callback;
        this.code = code;
        this.message = errInfo;
    }

    @Override
    public final void run() {
        if (this.code == 0) {
            VipActivity.submitVipUpdate(callback.activity, callback.orderNo);
        } else {
            VipActivity.hideLoading(callback.activity);
            QMUITopBarLayout layout = (QMUITopBarLayout) callback.activity.findViewCached(ViewIds.topBar);
            VipActivity.showMessage(callback.activity,layout,this.message);
        }
    }

    PayCallback callback;
    int code;
    String message;
}
