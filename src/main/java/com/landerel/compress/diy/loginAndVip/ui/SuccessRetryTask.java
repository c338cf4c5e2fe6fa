/*
 * ApiResponseCallback posts this task one second after a non-200 response; it sends the VIP update
 * again with the same activity and order number.
 */
package com.landerel.compress.diy.loginAndVip.ui;

final class SuccessRetryTask implements Runnable {

    SuccessRetryTask(ApiResponseCallback responseCallback) {
        this.callback = responseCallback;
    }

    @Override
    public final void run() {
        final ApiResponseCallback callback = this.callback;
        VipActivity.submitVipUpdate(callback.activity, callback.orderNo);
    }

    ApiResponseCallback callback;
}
