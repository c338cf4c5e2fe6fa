/*
 * Tests VIP purchase and VIP state against the local API server. The plans load into VipActivity,
 * and the test selects one. A payment result is injected through WechatPayTools.onPayResp, because
 * tapping pay only reports that WeChat is not installed. After payment the test checks the account
 * update, the local fallback when that update keeps failing, and the retry-or-exit dialog when
 * plans cannot load. It also checks UserManager's VIP rules, logout, the password hash, and the
 * mapping between VIP names and codes. Registration, taps, view text, tips and the current user
 * come from AccountTest's static helpers.
 */
package com.landerel.compress.diy;

import static com.landerel.compress.diy.AccountTest.me;
import static com.landerel.compress.diy.AccountTest.register;
import static com.landerel.compress.diy.AccountTest.tap;
import static com.landerel.compress.diy.AccountTest.text;
import static com.landerel.compress.diy.AccountTest.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.widget.TextView;

import com.landerel.compress.diy.ad.AdConfig;
import com.landerel.compress.diy.loginAndVip.model.User;
import com.landerel.compress.diy.loginAndVip.ui.UserActivity;
import com.landerel.compress.diy.loginAndVip.ui.VipActivity;
import com.landerel.compress.diy.loginAndVip.wechatpay.WechatPayTools;
import com.landerel.compress.diy.util.PasswordHasher;
import com.landerel.compress.diy.util.UserManager;
import com.landerel.compress.diy.util.VipTypeFormatter;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class VipTest extends ScreenSupport {

    /**
     * errCode 0 is the WeChat SDK's success code, so WechatPayTools treats this as a completed
     * payment, as if WeChat had returned it.
     */
    private static void reportPaid() {
        PayResp paid = new PayResp();
        paid.errCode = 0;
        WechatPayTools.onPayResp(paid);
    }

    /**
     * Joins the texts of the given views with single spaces and no leading space; for example
     * name2, price2 and originalPrice2 give "年度会员 ¥38 ¥68".
     */
    private static String row(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() > 0 ? " " : "").append(text(a, id));
        }
        return sb.toString();
    }

    private static void failedLoadDialog() {
        waitUntil(() -> latestDialog().isShowing() && tip().contains("会员数据加载失败"));
    }

    @Test
    public void paidVipFromUserCenter() {
        register("frank1", "123456");
        UserActivity user = open(UserActivity.class);
        tap(user, R.id.continueVip);
        // Peeked, not taken, so the same request intent can later be paired with a result through
        // receiveResult; follow then takes it from the queue.
        Intent request = shadowOf(user).peekNextStartedActivity();
        VipActivity vip = follow(user, VipActivity.class);
        waitUntil(() -> text(vip, R.id.price3).length() > 0);
        assertEquals("永久会员 ¥68 ¥98", row(vip, R.id.name1, R.id.price1, R.id.originalPrice1));
        assertEquals("年度会员 ¥38 ¥68", row(vip, R.id.name2, R.id.price2, R.id.originalPrice2));
        assertEquals("月度会员 ¥18 ¥28", row(vip, R.id.name3, R.id.price3, R.id.originalPrice3));
        int flags = ((TextView) vip.findViewById(R.id.originalPrice3)).getPaintFlags();
        assertTrue((flags & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Before any tap, the first plan (¥68) is selected; the label puts two spaces between the
        // price and 开通VIP.
        assertEquals("¥68  开通VIP", text(vip, R.id.openVip));
        tap(vip, R.id.vipLayout3);
        assertEquals("¥18  开通VIP", text(vip, R.id.openVip));
        tap(vip, R.id.vipLayout2);
        assertEquals("¥38  开通VIP", text(vip, R.id.openVip));
        assertTrue(vip.findViewById(R.id.vipLayout2).isSelected());
        assertFalse(vip.findViewById(R.id.vipLayout3).isSelected());

        // Paying without WeChat shows only a tip and changes nothing; the outcome arrives solely
        // through reportPaid below.
        tap(vip, R.id.openVip);
        assertEquals("支付失败：未安装微信", tip());
        assertFalse(UserManager.getInstance().isVip());
        assertFalse(vip.isFinishing());
        reportPaid();
        waitUntil(vip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        assertTrue(UserManager.getInstance().isVip());
        // The chosen plan was the second one, so the stored type code is "1" (年度会员 in
        // VipTypeFormatter), with 365 days.
        assertEquals("1 365", me().getVipType() + " " + me().getVipDay());
        assertFalse(me().isOpenVipFaild());
        // The purchase must not overwrite the stored password, which stays the hash of the
        // registered one.
        assertEquals(PasswordHasher.hash("123456"), me().getPassword());
        assertFalse(AdConfig.adsEnabled);
        // Delivers RESULT_OK to UserActivity for the earlier request, as VipActivity would on
        // return, so the user screen reloads and shows the new VIP state.
        shadowOf(user).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("已开通会员 年度会员 365", row(user, R.id.vipState, R.id.vipType, R.id.vipAvailableDays));

        VipActivity again = open(VipActivity.class);
        waitUntil(() -> text(again, R.id.price1).length() > 0);
        tap(again, R.id.openVip);
        assertEquals("您已经是会员了", tip());
    }

    @Test
    public void failedLoadOffersRetryAndExit() throws Exception {
        // The port is kept so the server can be restarted at the same address the app already
        // uses.
        int port = server.port();
        server.stop();
        VipActivity vip = open(VipActivity.class);
        failedLoadDialog();
        // The server is restarted before 重试 is tapped, so the retried load succeeds and fills the
        // first price with ¥68.
        server = ApiServer.start(port);
        tapInDialog("重试");
        waitUntil(() -> text(vip, R.id.price1).equals("¥68"));
        server.stop();
        VipActivity other = open(VipActivity.class);
        failedLoadDialog();
        // 退出 finishes only the screen whose load failed; the first VipActivity stays open.
        tapInDialog("退出");
        assertTrue(other.isFinishing());
        assertFalse(vip.isFinishing());
        // Leaves a server running on the original port again, as the test found it.
        server = ApiServer.start(port);
    }

    @Test
    public void updateVipRetriesThenFallsBackLocally() throws Exception {
        register("gina01", "123456");
        VipActivity vip = open(VipActivity.class);
        waitUntil(() -> text(vip, R.id.price1).length() > 0);
        int port = server.port();
        server.stop();
        tap(vip, R.id.openVip);
        reportPaid();
        waitUntil(() -> VipActivity.getRetryCount(vip) == 2); // no answer: a retry is queued
        assertFalse(vip.isFinishing());
        server = ApiServer.start(port); // it has forgotten the user: each retry gets 用户不存在
        waitUntil(() -> {
            idleFor(200);
            return vip.isFinishing();
        });
        // The retry count is back to 0 once the fallback has run.
        assertEquals(0, VipActivity.getRetryCount(vip));
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        User user = me();
        assertTrue(UserManager.getInstance().isVip());
        assertTrue(user.isOpenVipFaild());
        assertEquals("0", user.getVipType());
        assertNotNull(user.getOrderNo());
    }

    @Test
    public void vipStateLogoutHashAndTypeCodes() {
        // The user is changed after saveUser and the changes still affect isVip, so UserManager
        // holds this same User object.
        UserManager users = UserManager.getInstance();
        User user = new User();
        // isVip needs the flag set and, when a deadline exists, a deadline still ahead: flag 1
        // with no deadline is VIP, a past deadline is not, a future one is, and flag 0 cancels
        // even a future deadline.
        user.setIsVip(1);
        users.saveUser(user);
        assertTrue(users.isVip());
        user.setVipDeadline("2000-01-01 00:00:00");
        assertFalse(users.isVip());
        user.setVipDeadline("2999-01-01 00:00:00");
        assertTrue(users.isVip());
        user.setIsVip(0);
        assertFalse(users.isVip());
        users.logout();
        assertFalse(users.isLogin());
        // After logout, refresh finds no user, so logout also clears the stored copy and not only
        // the one in memory.
        users.refresh();
        assertNull(users.getCurUser());

        // The digest is fixed, so any change to PasswordHasher's output breaks this check and
        // every stored password.
        assertEquals("8d9caeac5a93e26669b2d5ad07f466b4917cbcd35cfb6ac113aeb16e17c32365", PasswordHasher.hash("123456"));
        String[] names = {"永久会员", "年度会员", "月度会员"};
        // A type code is the plan's index: 永久会员 is "0", 年度会员 "1" and 月度会员 "2", and format maps
        // each code back to its name.
        for (int i = 0; i < names.length; i++) {
            assertEquals(String.valueOf(i), VipTypeFormatter.getVipTypeCode(names[i]));
            assertEquals(names[i], VipTypeFormatter.format(String.valueOf(i)));
        }
        // A null code formats as 普通用户.
        assertEquals("普通用户", VipTypeFormatter.format(null));
    }
}
