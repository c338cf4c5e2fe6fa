/*
 * Handles the server's reply to a VIP update. Code 200 uses the returned user. Any other code
 * retries through the shared counter, as ApiErrorCallback does, and once retries are spent it
 * falls back to a locally marked VIP user flagged as failed. Both final users go to
 * finishVipPurchase, while a retry returns before that call.
 */
package com.landerel.compress.diy.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.landerel.compress.diy.ViewIds;
import com.landerel.compress.diy.util.UserManager;
import com.landerel.compress.diy.util.VipTypeFormatter;
import com.landerel.compress.diy.loginAndVip.model.ApiModel;
import com.landerel.compress.diy.loginAndVip.model.User;

import io.reactivex.rxjava3.functions.Consumer;

final class ApiResponseCallback<T> implements Consumer<ApiModel> {

    ApiResponseCallback(VipActivity activity, final String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    VipActivity activity;
    String orderNo;

    @Override
    public final void accept(ApiModel apiModel) {
        // Loading is hidden on every response, including ones that lead to a retry, so nothing
        // spins during the one-second wait.
        VipActivity.hideLoading(activity);
        User user;
        if (apiModel.getCode() == 200) {
            user = apiModel.getObj();
            // 沿用当前用户的密码
            User curUser = UserManager.getInstance().getCurUser();
            // The current user's password is copied onto the returned user, because that user
            // replaces the current one when the purchase finishes.
            final String password = curUser.getPassword();
            user.setPassword(password);
        } else if (VipActivity.getRetryCount(activity) > 0) {
            VipActivity.setRetryCount(activity, VipActivity.getRetryCount(activity) - 1);
            ((QMUITopBarLayout) activity.findViewCached(ViewIds.topBar)).postDelayed(new SuccessRetryTask(this), 1000L);
            return;
        } else {
            VipActivity.hideLoading(activity);
            final UserManager userManager = UserManager.getInstance();
            user = userManager.getCurUser();
            ((User) user).setIsVip(1);
            ((User) user).setVipType(VipTypeFormatter.getVipTypeCode(VipActivity.getVipType(activity)));
            ((User) user).setOrderNo(orderNo);
            ((User) user).setOpenVipFaild(true);
        }
        VipActivity.finishVipPurchase(activity, user);
    }
}
