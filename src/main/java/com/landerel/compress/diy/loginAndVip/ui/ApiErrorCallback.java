/*
 * Handles a failed VIP-update request. While retries remain, it lowers the activity's shared
 * counter and sends the same order again one second later. Once the counter reaches zero, it marks
 * the current user as VIP locally, flags it with setOpenVipFaild(true) and finishes the purchase
 * anyway.
 */
package com.landerel.compress.diy.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.landerel.compress.diy.ViewIds;
import com.landerel.compress.diy.util.UserManager;
import com.landerel.compress.diy.util.VipTypeFormatter;
import com.landerel.compress.diy.loginAndVip.model.User;

import io.reactivex.rxjava3.functions.Consumer;

final class ApiErrorCallback<T> implements Consumer<Throwable> {

    ApiErrorCallback(VipActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    VipActivity activity;
    String orderNo;

    @Override
    public final void accept(Throwable throwable) {
        VipActivity.hideLoading(activity);
        // startWechatPay resets the counter to 3 before each payment, so 3→2→1→0 allows three
        // delayed retries, four requests in all.
        if (VipActivity.getRetryCount(activity) > 0) {
            VipActivity.setRetryCount(activity, VipActivity.getRetryCount(activity) - 1);
            ((QMUITopBarLayout) activity.findViewCached(ViewIds.topBar)).postDelayed(new ErrorRetryTask(this), 1000L);
        } else {
            VipActivity.hideLoading(activity);
            User user = UserManager.getInstance().getCurUser();
            user.setIsVip(1);
            user.setVipType(VipTypeFormatter.getVipTypeCode(VipActivity.getVipType(activity)));
            user.setOrderNo(orderNo);
            user.setOpenVipFaild(true);
            VipActivity.finishVipPurchase(activity, user);
        }
    }
}
