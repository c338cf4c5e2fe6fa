/*
 * ApiErrorCallback posts this task with a one-second delay; it sends the VIP update again for the
 * callback's activity and order number.
 */
package com.landerel.compress.diy.loginAndVip.ui;

final class ErrorRetryTask implements Runnable {

    ErrorRetryTask(ApiErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        final ApiErrorCallback callback = this.callback;
        VipActivity.submitVipUpdate(callback.activity, callback.orderNo);
    }

    ApiErrorCallback callback;
}
