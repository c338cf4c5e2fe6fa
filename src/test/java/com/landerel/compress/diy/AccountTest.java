/*
 * Robolectric tests of the account screens, driven through their views: registration, password
 * login, WeChat login, password change, logout, account deletion and the user center. Each check
 * types into fields, taps, lets the main looper run, and then reads the tip dialog, the latest
 * toast, the next started activity or the user stored in UserManager. Server answers are awaited
 * with waitUntil. The static helpers here are reused by the tests that follow.
 */
package com.landerel.compress.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landerel.compress.diy.activity.LauncherActivity;
import com.landerel.compress.diy.activity.MainActivity;
import com.landerel.compress.diy.activity.MineActivity;
import com.landerel.compress.diy.activity.PrivacyActivity;
import com.landerel.compress.diy.loginAndVip.model.User;
import com.landerel.compress.diy.loginAndVip.ui.ChangePasswordActivity;
import com.landerel.compress.diy.loginAndVip.ui.LoginActivity;
import com.landerel.compress.diy.loginAndVip.ui.RegisterActivity;
import com.landerel.compress.diy.loginAndVip.ui.UserActivity;
import com.landerel.compress.diy.loginAndVip.ui.VipActivity;
import com.landerel.compress.diy.util.PasswordHasher;
import com.landerel.compress.diy.util.UserManager;
import com.landerel.compress.diy.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ScreenSupport {

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs everything the click posted to the main looper, so dialogs and toasts exist before
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String tip() {
        // Joins all texts in the latest dialog with spaces; a tip dialog with one message yields
        // just that message.
        return String.join(" ", texts(latestDialog().getWindow().getDecorView()));
    }

    /**
     * Needs at least one password. A second one fills the confirm field on screens that have one.
     */
    static void fill(Activity a, String account, String... passwords) {
        type(a, R.id.et_account, account);
        type(a, R.id.et_password, passwords[0]);
        if (passwords.length > 1) {
            type(a, R.id.et_password1, passwords[1]);
        }
    }

    /** Registers through the register screen; the new user stays logged in. */
    static void register(String name, String password) {
        RegisterActivity reg = open(RegisterActivity.class);
        fill(reg, name, password, password);
        // Ticks the agreement box, which must be ticked before register is accepted.
        tap(reg, R.id.agreeLayout);
        tap(reg, R.id.register);
        // Registration answers asynchronously, so the test waits for the screen to close.
        waitUntil(reg::isFinishing);
    }

    static User me() {
        return UserManager.getInstance().getCurUser();
    }

    @Test
    public void registerFromMainSettings() {
        MainActivity main = StartFlowTest.launchToMain(open(LauncherActivity.class));
        tap(main, R.id.top_bar_right_image);
        MineActivity mine = follow(main, MineActivity.class);
        tap(mine, R.id.tvPersonal);
        RegisterActivity reg = follow(mine, RegisterActivity.class);
        // Each row is account, password, confirm and the expected tip. Each row cures the previous
        // row's error, which proves the checks run in this order: empty account, account under 6
        // characters ("abcde" has 5), empty password, password under 6, mismatch, agreement
        // unticked.
        String[][] steps = {{"", "", "", "请输入账号"}, {"abcde", "", "", "账号的长度不能少于6个字符"},
                {"alice1", "", "", "请输入密码"}, {"alice1", "12345", "", "密码的长度不能少于6个字符"},
                {"alice1", "123456", "123457", "密码不一致"}, {"alice1", "123456", "123456", "请阅读并勾选用户协议"}};
        for (String[] step : steps) {
            fill(reg, step[0], step[1], step[2]);
            tap(reg, R.id.register);
            assertEquals(step[3], tip());
        }
        tap(reg, R.id.userAgreement);
        // The user-agreement link opens PrivacyActivity with type 1, and the privacy-policy link
        // opens it with type 0.
        assertEquals(1, follow(reg, PrivacyActivity.class).getIntent().getIntExtra("type", -1));
        tap(reg, R.id.privacyPolicy);
        assertEquals(0, follow(reg, PrivacyActivity.class).getIntent().getIntExtra("type", -1));
        // Opening the documents leaves the register screen open.
        assertFalse(reg.isFinishing());

        tap(mine, R.id.ivVip); // the buy entry: a new non-VIP goes on to the VIP page
        RegisterActivity buy = follow(mine, RegisterActivity.class);
        fill(buy, "alice1", "123456", "123456");
        tap(buy, R.id.agreeLayout);
        tap(buy, R.id.register);
        waitUntil(buy::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The stored password is the SHA-256 hex of what was typed, not the plain text.
        assertEquals(PasswordHasher.hash("123456"), me().getPassword());
        // The settings screen already shows the new account name.
        assertEquals("alice1", text(mine, R.id.tvPersonal));
        // Registering from the buy entry continues to the VIP page.
        follow(buy, VipActivity.class);

        fill(reg, "alice1", "654321", "654321");
        tap(reg, R.id.agreeLayout);
        tap(reg, R.id.register);
        // The first register screen is still open. Reusing the name gets the duplicate-account tip
        // from the server, and the screen stays open.
        waitUntil(() -> tip().equals("账号已存在"));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void passwordLoginClosesRegister() {
        register("carol1", "secret1");
        // Logged out but still registered, so the account exists for the login below.
        UserManager.getInstance().logout();
        MineActivity mine = open(MineActivity.class);
        assertEquals("登录/注册", text(mine, R.id.tvPersonal));
        tap(mine, R.id.tvPersonal);
        RegisterActivity reg = follow(mine, RegisterActivity.class);
        tap(reg, R.id.top_bar_right_text);
        // Peeked before follow, so the same request can be answered with receiveResult at the end.
        Intent request = shadowOf(reg).peekNextStartedActivity();
        LoginActivity login = follow(reg, LoginActivity.class);
        // Rows are account, password and the expected tip, checked in this order: empty account,
        // empty password, agreement unticked.
        String[][] steps = {{"", "", "请输入账号"}, {"carol1", "", "请输入密码"}, {"carol1", "secret1", "请阅读并勾选用户协议"}};
        for (String[] step : steps) {
            fill(login, step[0], step[1]);
            tap(login, R.id.loginBtn);
            assertEquals(step[2], tip());
        }
        tap(login, R.id.agreeLayout);
        fill(login, "nobody1", "secret1");
        tap(login, R.id.loginBtn);
        // An unknown account and a wrong password give different tips, and neither one logs in.
        waitUntil(() -> tip().equals("用户不存在"));
        fill(login, "carol1", "secret2");
        tap(login, R.id.loginBtn);
        waitUntil(() -> tip().equals("密码错误"));
        assertNull(me());
        fill(login, "carol1", "secret1");
        tap(login, R.id.loginBtn);
        waitUntil(login::isFinishing);
        // A successful login closes with RESULT_OK, and the settings screen shows the account.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("carol1", text(mine, R.id.tvPersonal));
        shadowOf(reg).receiveResult(request, shadowOf(login).getResultCode(), null);
        // Given the login's RESULT_OK, the register screen closes too.
        assertTrue(reg.isFinishing());
    }

    @Test
    public void wechatLoginFailsWithoutWechat() {
        RegisterActivity reg = open(RegisterActivity.class);
        tap(reg, R.id.wechatLogin);
        // The agreement is checked before anything goes to WeChat.
        assertEquals("请阅读并勾选用户协议", tip());
        tap(reg, R.id.agreeLayout);
        tap(reg, R.id.wechatLogin);
        // Without the WeChat app, the request is never sent: onFailure toasts at once and no
        // screen is started.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).getNextStartedActivity());

        PackageInfo wechat = new PackageInfo(); // now WeChat is there: the request goes to it
        wechat.packageName = "com.tencent.mm";
        shadowOf(reg.getPackageManager()).installPackage(wechat);
        // A cancel maps to onCancel and any other error, such as auth denied, to onFailure;
        // toasts[i] is the toast expected for replies[i].
        int[] replies = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED};
        String[] toasts = {"用户取消", "登录失败"};
        for (int i = 0; i < 2; i++) {
            // Clearing the toast makes the null check below show that nothing was toasted while
            // the request waits.
            ShadowToast.reset();
            tap(reg, R.id.wechatLogin);
            assertEquals("com.tencent.mm", shadowOf(reg).getNextStartedActivity().getComponent().getPackageName());
            assertNull(ShadowToast.getTextOfLatestToast());
            SendAuth.Resp reply = new SendAuth.Resp();
            reply.errCode = replies[i];
            WXEntryActivity entry = open(WXEntryActivity.class);
            // The reply goes straight to onResp. The entry screen then closes, and WechatAuth
            // passes the reply to the waiting callback.
            entry.onResp(reply);
            assertTrue(entry.isFinishing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // Neither reply signs anyone in, and the register screen stays open for another try.
        assertNull(me());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void userCenterChangePasswordLogoutAndDelete() {
        register("dave01", "oldpass");
        MineActivity mine = open(MineActivity.class);
        tap(mine, R.id.tvPersonal);
        UserActivity user = follow(mine, UserActivity.class);
        assertEquals("dave01", text(user, R.id.username));
        // A fresh account is not VIP: it shows the not-VIP state, the plain-user type label and 0
        // days.
        assertEquals("未开通会员 普通用户 0", text(user, R.id.vipState) + " " + text(user, R.id.vipType)
                + " " + text(user, R.id.vipAvailableDays));
        tap(user, R.id.changePassword);
        ChangePasswordActivity change = follow(user, ChangePasswordActivity.class);
        // Rows are old, new, confirm and the expected tip, checked in this order: empty old, empty
        // new, new under 6 ("newp1" has 5), mismatch.
        String[][] steps = {{"", "", "", "请输入旧密码"}, {"oldpass", "", "", "请输入新密码"},
                {"oldpass", "newp1", "newp1", "新密码的长度不能少于6个字符"}, {"oldpass", "newpass", "newpas", "密码不一致"}};
        for (String[] step : steps) {
            type(change, R.id.et_password, step[0]);
            type(change, R.id.et_password1, step[1]);
            type(change, R.id.et_password2, step[2]);
            tap(change, R.id.submit);
            assertEquals(step[3], tip());
        }
        // et_password1 still holds "newpass" from the last row, so setting the confirm field makes
        // the pair match, and only the old password is wrong.
        type(change, R.id.et_password, "wrong01");
        type(change, R.id.et_password2, "newpass");
        tap(change, R.id.submit);
        waitUntil(() -> tip().equals("旧密码错误"));
        type(change, R.id.et_password, "oldpass");
        tap(change, R.id.submit);
        waitUntil(change::isFinishing);
        // The stored hash now follows the new password.
        assertEquals(PasswordHasher.hash("newpass"), me().getPassword());

        tap(user, R.id.logout);
        // Logout closes the user center, clears the stored user and resets the label on the
        // settings screen.
        assertTrue(user.isFinishing());
        assertNull(me());
        assertEquals("登录/注册", text(mine, R.id.tvPersonal));

        LoginActivity login = open(LoginActivity.class);
        fill(login, "dave01", "newpass");
        tap(login, R.id.agreeLayout);
        tap(login, R.id.loginBtn);
        // The new password now logs in.
        waitUntil(login::isFinishing);
        UserActivity again = open(UserActivity.class);
        tap(again, R.id.cancelAccount);
        // Deleting the account asks for confirmation in a dialog first.
        tapInDialog("注销");
        waitUntil(again::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertNull(me());
        assertEquals("登录/注册", text(mine, R.id.tvPersonal));
        LoginActivity gone = open(LoginActivity.class);
        fill(gone, "dave01", "newpass");
        tap(gone, R.id.agreeLayout);
        tap(gone, R.id.loginBtn);
        // After deletion the server no longer knows the account.
        waitUntil(() -> tip().equals("用户不存在"));
    }

    @Test
    public void wechatUserCenterShowsNicknameAndVip() {
        User wx = new User();
        wx.setUsername("openid-1");
        wx.setNickName("小明");
        wx.setLoginType("2");
        wx.setIsVip(1);
        wx.setVipType("1");
        wx.setVipDay("365");
        // Saved directly, with no server round trip.
        UserManager.getInstance().saveUser(wx);
        UserActivity user = open(UserActivity.class);
        assertEquals("小明", text(user, R.id.username));
        // For this user the nickname replaces the username, and the change-password and
        // continueVip entries are hidden.
        assertEquals(View.GONE, user.findViewById(R.id.changePassword).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.continueVip).getVisibility());
        // isVip is true because there is no deadline. vipType "1" shows the year product name, and
        // vipDay shows as the remaining days.
        assertEquals("已开通会员 年度会员 365", text(user, R.id.vipState) + " " + text(user, R.id.vipType)
                + " " + text(user, R.id.vipAvailableDays));
    }
}
