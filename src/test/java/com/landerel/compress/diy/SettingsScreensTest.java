/*
 * Tests the settings screen and the screens it leads to, each reached the way a user would:
 * launched to main, then the top-right icon. They check where each row and the VIP icon lead for a
 * guest and for a saved user. They also cover what feedback and about show, and how the privacy
 * pages load their asset and then call the page's JavaScript. A final pair of tests checks every
 * screen's dark back button, and that every tappable image shows a word, as a sibling label or as
 * pixels drawn into its bitmap.
 */
package com.landerel.compress.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.compress.diy.activity.AboutUsActivity;
import com.landerel.compress.diy.activity.FeedbackActivity;
import com.landerel.compress.diy.activity.LauncherActivity;
import com.landerel.compress.diy.activity.MainActivity;
import com.landerel.compress.diy.activity.MineActivity;
import com.landerel.compress.diy.activity.PrivacyActivity;
import com.landerel.compress.diy.activity.SelectActivity;
import com.landerel.compress.diy.activity.SelectpicActivity;
import com.landerel.compress.diy.activity.YsActivity;
import com.landerel.compress.diy.loginAndVip.model.User;
import com.landerel.compress.diy.loginAndVip.ui.LoginActivity;
import com.landerel.compress.diy.loginAndVip.ui.RegisterActivity;
import com.landerel.compress.diy.loginAndVip.ui.UserActivity;
import com.landerel.compress.diy.loginAndVip.ui.VipActivity;
import com.landerel.compress.diy.util.UserManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends ScreenSupport {

    private MineActivity mine() {
        MainActivity main = StartFlowTest.launchToMain(open(LauncherActivity.class));
        main.findViewById(R.id.top_bar_right_image).performClick();
        MineActivity mine = follow(main, MineActivity.class);
        // The idle lets the settings list post its rows before they are tapped.
        idleFor(100);
        return mine;
    }

    private static String title(Activity screen) {
        return String.valueOf(((QMUITopBarLayout) screen.findViewById(R.id.topBar)).getTopBar().getTitle());
    }

    /**
     * Uses child index as the row number, which holds while all five rows are laid out and not
     * scrolled.
     */
    private static void tapRow(MineActivity mine, int row) {
        ((RecyclerView) mine.findViewById(R.id.recyclerMine)).getChildAt(row).performClick();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Peek leaves the intent queued, so a caller must clear it before the next tap is checked.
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
        // The WebView does not load pages here, so the finish callback is fired by hand to make
        // the screen run its page calls.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(lastCall, shadowOf(web).getLastEvaluatedJavascript());
        String html;
        try (InputStream in = screen.getAssets().open(page)) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The text before "(" names the called function, e.g. setqq for vip.html, so each asset
        // must define it besides setCompany, textModify and setQQ.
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
            // Both privacy rows open PrivacyActivity and differ only by type: row 2 gives 2/2-1 =
            // 0, row 4 gives 4/2-1 = 1.
            if (row == 2 || row == 4) {
                assertEquals(row / 2 - 1, next.getIntExtra("type", -1));
            }
        }
        mine.findViewById(R.id.ivVip).performClick();
        // As a guest the VIP icon starts a screen with isBuy set; the test checks only that extra.
        assertTrue(shadowOf(mine).getNextStartedActivity().getBooleanExtra("isBuy", false));

        User user = new User();
        user.setUsername("u");
        user.setLoginType("1");
        // The same screen is not reopened, so row 0 and the VIP icon take the saved user into
        // account when tapped: row 0 opens the user screen and the icon opens VipActivity.
        UserManager.getInstance().saveUser(user);
        tapRow(mine, 0);
        next(mine, UserActivity.class);
        // next only peeks, so the UserActivity intent is cleared before the VIP tap is checked.
        shadowOf(mine).clearNextStartedActivities();
        mine.findViewById(R.id.ivVip).performClick();
        next(mine, VipActivity.class);
    }

    @Test
    public void feedbackThanksAndCloses() {
        MineActivity mine = mine();
        tapRow(mine, 1);
        FeedbackActivity feedback = follow(mine, FeedbackActivity.class);
        // Submitting with nothing typed still thanks the user and closes the screen.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutUsShowsVersionAndCustomerService() {
        MineActivity mine = mine();
        tapRow(mine, 3);
        AboutUsActivity about = follow(mine, AboutUsActivity.class);
        // Joined with newlines, so a failure message shows everything the screen displays.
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
        // The VIP screen's purchase notice opens the same page screen with vip.html, whose call is
        // the lowercase setqq.
        vip.findViewById(R.id.privacy).performClick();
        assertPage(follow(vip, PrivacyActivity.class), "购买须知", "vip.html", "setqq('123456789')");
    }

    @Test
    public void backButtonsShowDarkAndClose() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The same drawable resource shares one ConstantState, so comparing states checks that
        // each back button uses the dark login_back image.
        Drawable.ConstantState dark = app.getDrawable(R.mipmap.login_back).getConstantState();
        // SelectpicActivity gets a type extra as the main menu gives it, and the picker reuses
        // PickMediaTest's options.
        Intent[] screens = {new Intent(app, MineActivity.class), new Intent(app, SelectpicActivity.class).putExtra("type", 1),
                new Intent(app, SelectActivity.class), new Intent(app, FeedbackActivity.class),
                new Intent(app, AboutUsActivity.class), new Intent(app, PrivacyActivity.class), PickMediaTest.picker(1, 9, 1)};
        for (Intent intent : screens) {
            Activity screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            ImageView back = screen.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back);
            assertEquals(screen.getLocalClassName(), dark, back.getDrawable().getConstantState());
            back.performClick();
            assertTrue(screen.getLocalClassName(), screen.isFinishing());
        }
    }

    /** A tappable image shows a word: a label over it or beside it in its row, or one drawn into its picture. */
    private static void assertWordsOnImageButtons(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            ViewGroup parent = (ViewGroup) view.getParent();
            boolean labelled = false;
            // In a vertical LinearLayout, sibling text sits above or below the image rather than
            // over or beside it, so siblings are not counted. A word must then be drawn into the
            // picture itself.
            boolean column = parent instanceof LinearLayout && ((LinearLayout) parent).getOrientation() == LinearLayout.VERTICAL;
            for (int i = 0; i < parent.getChildCount() && !column; i++) {
                // texts skips hidden views and empty strings, so only a visible non-empty label
                // counts.
                labelled |= parent.getChildAt(i) instanceof TextView && !texts(parent.getChildAt(i)).isEmpty();
            }
            assertTrue(view.getContentDescription() + " " + view.getId() + " has no word", labelled || wordDrawn(((ImageView) view).getDrawable()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertWordsOnImageButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A plain placeholder is one colour; a word drawn on it adds others. */
    private static boolean wordDrawn(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int shape = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // An opaque pixel's top byte is 0xFF, so its value is never 0 and shape can use 0
                // for "no colour seen yet". A pixel like 0x80FFFFFF gives 0x80 and is skipped.
                if (pixel >>> 24 != 0xFF) {
                    continue; // transparent or an anti-aliased edge
                }
                if (shape == 0) {
                    shape = pixel;
                } else if (pixel != shape) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Native graphics makes bitmaps hold real drawn pixels, which wordDrawn needs to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyImageButtonShowsAWord() throws Exception {
        // A recorded archive named h gives main's list a row to check; waitUntil below waits until
        // that row shows its name.
        ArchiveJobsTest.record("h", ArchiveJobsTest.write(storage(), "h.zip", "z").getPath(), 1, "1");
        MainActivity main = StartFlowTest.launchToMain(open(LauncherActivity.class));
        waitUntil(() -> withText(main.findViewById(R.id.recycler_picker_media), "h") != null);
        main.findViewById(R.id.img_tj).performClick(); // the add menu
        assertWordsOnImageButtons(main.getWindow().getDecorView());
        assertWordsOnImageButtons(mine().getWindow().getDecorView());

        LoginActivity login = open(LoginActivity.class);
        assertWordsOnImageButtons(login.getWindow().getDecorView());
        // The password toggle changes its image, so the screen is checked again after it.
        login.findViewById(R.id.passwordOp).performClick(); // the password shows
        assertWordsOnImageButtons(login.getWindow().getDecorView());

        YsActivity ys = open(YsActivity.class, new Intent(RuntimeEnvironment.getApplication(), YsActivity.class)
                .putExtra("path", ArchiveJobsTest.write(storage(), "ad.txt", "ad").getPath()).putExtra("type", "1"));
        // Tapping compress opens a dialog, and its image buttons are checked after a 100 ms idle
        // lets it show.
        ys.findViewById(R.id.btn_compress).performClick();
        idleFor(100);
        assertWordsOnImageButtons(latestDialog().getWindow().getDecorView());
    }
}
