package com.landerel.compress.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.compress.diy.activity.AboutUsActivity;
import com.landerel.compress.diy.activity.FeedbackActivity;
import com.landerel.compress.diy.activity.LauncherActivity;
import com.landerel.compress.diy.activity.MainActivity;
import com.landerel.compress.diy.activity.MineActivity;
import com.landerel.compress.diy.activity.PrivacyActivity;
import com.landerel.compress.diy.loginAndVip.model.User;
import com.landerel.compress.diy.loginAndVip.ui.RegisterActivity;
import com.landerel.compress.diy.loginAndVip.ui.UserActivity;
import com.landerel.compress.diy.loginAndVip.ui.VipActivity;
import com.landerel.compress.diy.util.UserManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends ScreenSupport {

    private MineActivity mine() {
        MainActivity main = StartFlowTest.launchToMain(open(LauncherActivity.class));
        main.findViewById(R.id.top_bar_right_image).performClick();
        MineActivity mine = follow(main, MineActivity.class);
        idleFor(100);
        return mine;
    }

    private static String title(Activity screen) {
        return String.valueOf(((QMUITopBarLayout) screen.findViewById(R.id.topBar)).getTopBar().getTitle());
    }

    private static void tapRow(MineActivity mine, int row) {
        ((RecyclerView) mine.findViewById(R.id.recyclerMine)).getChildAt(row).performClick();
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The page loads; once it finishes, the screen calls the page's own functions. */
    private static void assertPage(PrivacyActivity screen, String title, String page, String lastCall)
            throws Exception {
        assertEquals(title, title(screen));
        WebView web = screen.findViewById(R.id.webView);
        assertEquals("file:///android_asset/" + page, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(lastCall, shadowOf(web).getLastEvaluatedJavascript());
        String html;
        try (InputStream in = screen.getAssets().open(page)) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String function : new String[]{"setCompany", "textModify", "setQQ", lastCall.split("\\(")[0]}) {
            assertTrue(page + " " + function, html.contains("function " + function + "("));
        }
    }

    @Test
    public void mineRowsAndVipIconOpenTheirScreens() {
        MineActivity mine = mine();
        assertEquals("设置", title(mine));
        assertTrue(texts(mine.getWindow().getDecorView()).contains("登录/注册"));
        assertEquals(5, ((RecyclerView) mine.findViewById(R.id.recyclerMine)).getAdapter().getItemCount());
        Class<?>[] opens = {RegisterActivity.class, FeedbackActivity.class, PrivacyActivity.class,
                AboutUsActivity.class, PrivacyActivity.class};
        for (int row = 0; row < 5; row++) {
            tapRow(mine, row);
            Intent next = shadowOf(mine).getNextStartedActivity();
            assertEquals(opens[row].getName(), next.getComponent().getClassName());
            if (row == 2 || row == 4) {
                assertEquals(row / 2 - 1, next.getIntExtra("type", -1));
            }
        }
        mine.findViewById(R.id.ivVip).performClick();
        assertTrue(shadowOf(mine).getNextStartedActivity().getBooleanExtra("isBuy", false));

        User user = new User();
        user.setUsername("u");
        user.setLoginType("1");
        UserManager.getInstance().saveUser(user);
        tapRow(mine, 0);
        next(mine, UserActivity.class);
        shadowOf(mine).clearNextStartedActivities();
        mine.findViewById(R.id.ivVip).performClick();
        next(mine, VipActivity.class);
    }

    @Test
    public void feedbackThanksAndCloses() {
        MineActivity mine = mine();
        tapRow(mine, 1);
        FeedbackActivity feedback = follow(mine, FeedbackActivity.class);
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutUsShowsVersionAndCustomerService() {
        MineActivity mine = mine();
        tapRow(mine, 3);
        AboutUsActivity about = follow(mine, AboutUsActivity.class);
        String all = String.join("\n", texts(about.getWindow().getDecorView()));
        assertTrue(all, all.contains("V1.2") && all.contains("客服QQ: 123456789")
                && all.contains("工作日9:00-12:00,14:00-18:00"));
    }

    @Test
    public void privacyPagesLoadAndFillIn() throws Exception {
        MineActivity mine = mine();
        tapRow(mine, 2);
        assertPage(follow(mine, PrivacyActivity.class), "隐私政策", "privacy_policy.html", "setQQ('123456789')");
        tapRow(mine, 4);
        assertPage(follow(mine, PrivacyActivity.class), "用户协议", "user_agreement.html", "setQQ('123456789')");

        User user = new User();
        user.setUsername("u");
        user.setLoginType("1");
        UserManager.getInstance().saveUser(user);
        mine.findViewById(R.id.ivVip).performClick();
        VipActivity vip = follow(mine, VipActivity.class);
        vip.findViewById(R.id.privacy).performClick();
        assertPage(follow(vip, PrivacyActivity.class), "购买须知", "vip.html", "setqq('123456789')");
    }
}
