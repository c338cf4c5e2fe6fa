/*
 * Robolectric tests of ad behaviour across screens: banners and their dislike dialog, the
 * VipDialog that gates the password and compress buttons on YsActivity, the interstitial counter,
 * and the blocked-ads switch in AdConfig. Screens are opened through the ScreenSupport helpers,
 * users are put straight into UserManager, and closed or skipped interstitials are counted through
 * EventBus events. The NoFill shadow makes the ad SDK report an error for one test.
 */
package com.landerel.compress.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.landerel.compress.diy.activity.AboutUsActivity;
import com.landerel.compress.diy.activity.JywjActivity;
import com.landerel.compress.diy.activity.LauncherActivity;
import com.landerel.compress.diy.activity.MainActivity;
import com.landerel.compress.diy.activity.SelectpicActivity;
import com.landerel.compress.diy.activity.WenjActivity;
import com.landerel.compress.diy.activity.YsActivity;
import com.landerel.compress.diy.activity.YsblistActivity;
import com.landerel.compress.diy.ad.AdConfig;
import com.landerel.compress.diy.ad.AdDialogCloseEvent;
import com.landerel.compress.diy.ad.AdManager;
import com.landerel.compress.diy.ad.DislikeDialog;
import com.landerel.compress.diy.loginAndVip.model.User;
import com.landerel.compress.diy.loginAndVip.ui.RegisterActivity;
import com.landerel.compress.diy.loginAndVip.ui.VipActivity;
import com.landerel.compress.diy.loginAndVip.ui.VipDialog;
import com.landerel.compress.diy.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends ScreenSupport {

    /**
     * Counts the AdDialogCloseEvent posts it receives once it is registered on the default
     * EventBus.
     */
    public static class Skips {
        public int count;

        @Subscribe
        public void on(AdDialogCloseEvent event) {
            count++;
        }
    }

    private MainActivity main;

    /**
     * Reaches MainActivity first and keeps it in main for the banner checks. It then opens the
     * compress screen on a small file written to storage, with ads blocked or not.
     */
    private YsActivity ys(boolean blocked) throws Exception {
        main = StartFlowTest.launchToMain(open(LauncherActivity.class));
        AdConfig.adsBlocked = blocked;
        File source = new File(storage(), "ad.txt");
        Files.write(source.toPath(), "ad".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YsActivity.class)
                .putExtra("path", source.getPath()).putExtra("type", "1");
        return open(YsActivity.class, intent);
    }

    /**
     * vip 0 gives a logged-in regular user, and vip 1 gives a VIP.
     */
    private static void login(int vip) {
        User user = new User();
        user.setUsername("u");
        user.setLoginType("1");
        user.setIsVip(vip);
        UserManager.getInstance().saveUser(user);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Calls idleFor(100) after the click, unlike AccountTest.tap, which only idles the main
        // looper.
        idleFor(100);
    }

    private static void tapInVipDialog(int id) {
        latestDialog().findViewById(id).performClick();
        idleFor(100);
    }

    private static void assertStarted(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    /** onAdReady of the compress button: the compression runs and the screen reports it. */
    private static void assertCompresses() {
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("压缩中"));
        // Compression finishes asynchronously, so the test waits for the first toast.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("压缩成功", ShadowToast.getTextOfLatestToast());
    }

    /** onAdReady of the password button: the password dialog opens. */
    private static void assertPasswordDialog() {
        assertTrue(texts(latestDialog().getWindow().getDecorView()).get(0).startsWith("密码"));
        latestDialog().dismiss();
    }

    /**
     * Reads the names held by the list adapter, which hold the flattened dislike options.
     */
    private static List<String> words(Dialog dialog) {
        ListView list = dialog.findViewById(R.id.lv_dislike_custom);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((FilterWord) list.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    @Test
    public void bannersShowAndDislikePickRemovesIt() throws Exception {
        YsActivity ys = ys(false);
        // Exactly one banner view goes into each screen's container.
        assertEquals(1, ((FrameLayout) ys.findViewById(R.id.fl_container)).getChildCount());
        Object[][] others = {{WenjActivity.class, R.id.fl_ad}, {SelectpicActivity.class, R.id.adContainer},
                {YsblistActivity.class, R.id.fl_container}, {JywjActivity.class, R.id.bannerContainer}};
        for (Object[] other : others) {
            Activity screen = open(((Class<?>) other[0]).asSubclass(Activity.class));
            assertEquals(1, ((FrameLayout) screen.findViewById((Integer) other[1])).getChildCount());
        }
        FrameLayout container = main.findViewById(R.id.fl_ad_container);
        // The first text of the main banner is the ad label.
        assertEquals("广告", texts(container).get(0));
        container.getChildAt(0).performLongClick();
        Dialog dislike = latestDialog();
        assertTrue(dislike instanceof DislikeDialog && dislike.isShowing());
        assertEquals(Arrays.asList("不感兴趣", "低俗色情", "虚假欺诈", "重复出现"), words(dislike));
        ListView list = dislike.findViewById(R.id.lv_dislike_custom);
        // Picking the third word closes the dialog and removes the banner from its container.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertFalse(dislike.isShowing());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void watchingTheAdFromVipDialogRunsTheAction() throws Exception {
        YsActivity ys = ys(false);
        tap(ys, R.id.btn_compress);
        // No user is logged in, so compress opens VipDialog, and the dialog offers the ad button.
        assertTrue(latestDialog() instanceof VipDialog);
        assertEquals(View.VISIBLE, latestDialog().findViewById(R.id.showAd).getVisibility());
        tapInVipDialog(R.id.showAd);
        assertCompresses();
    }

    @Test
    public void vipDialogButtons() throws Exception {
        YsActivity ys = ys(false);
        tap(ys, R.id.tv_password); // forced: no ad button, close does nothing
        Dialog forced = latestDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.showAd).getVisibility());
        tapInVipDialog(R.id.close);
        assertFalse(forced.isShowing());
        // No other dialog has taken its place.
        assertTrue(latestDialog() == forced);

        tap(ys, R.id.tv_password);
        tapInVipDialog(R.id.buy);
        // Buy sends a logged-out user to the register screen and a logged-in non-VIP to the VIP
        // page.
        assertStarted(ys, RegisterActivity.class);
        login(0);
        tap(ys, R.id.tv_password);
        tapInVipDialog(R.id.buy);
        assertStarted(ys, VipActivity.class);

        login(1); // a VIP skips the dialog
        tap(ys, R.id.tv_password);
        assertPasswordDialog();

        login(0);
        tap(ys, R.id.btn_compress);
        tapInVipDialog(R.id.close); // with the ad button shown, close counts as watched
        assertCompresses();
    }

    @Test
    public void blockedAdsNeedLoginThenVipForForcedActions() throws Exception {
        YsActivity ys = ys(true);
        // With ads blocked, no banner is added.
        assertEquals(0, ((FrameLayout) ys.findViewById(R.id.fl_container)).getChildCount());
        tap(ys, R.id.tv_password);
        // With ads blocked, a forced action needs login, then VIP: first the register screen, then
        // the VIP page, and for a VIP the password dialog.
        assertStarted(ys, RegisterActivity.class);
        login(0);
        tap(ys, R.id.tv_password);
        assertStarted(ys, VipActivity.class);
        login(1);
        tap(ys, R.id.tv_password);
        assertPasswordDialog();
        login(0);
        tap(ys, R.id.btn_compress);
        // A non-forced action runs straight away, with no dialog and no new screen.
        assertNull(shadowOf(ys).getNextStartedActivity());
        assertCompresses();
    }

    @Test
    public void interstitialCounterAndBlockedBranch() {
        main = StartFlowTest.launchToMain(open(LauncherActivity.class));
        assertEquals(1, AdConfig.interstitialCount); // MainActivity's loadAd requested one
        Skips skips = new Skips();
        EventBus.getDefault().register(skips);
        for (int call = 2; call <= 8; call++) {
            AdManager.getInstance().setActivity(main).loadInterstitialAd();
            // Each call from 2 to 7 posts one close event and call 8 posts none, so the count goes
            // 1 to 6 and then stays at 6. interstitialCount stays 1, so none of these calls
            // requested a new ad.
            assertEquals("call " + call, Math.min(call - 1, 6), skips.count);
        }
        assertEquals(1, AdConfig.interstitialCount);

        AdConfig.adsBlocked = true;
        // With ads blocked, the call posts one close event at once (count 7) and requests nothing,
        // and showBannerAd adds no view.
        AdManager.getInstance().loadInterstitialAd();
        assertEquals(7, skips.count);
        assertEquals(1, AdConfig.interstitialCount);
        FrameLayout container = new FrameLayout(main);
        AdManager.getInstance().showBannerAd(container);
        assertEquals(0, container.getChildCount());
    }

    /** An interstitial request that gets no fill. */
    @Implements(TTAdNative.class)
    public static class NoFill {
        @Implementation
        public void loadFullScreenVideoAd(AdSlot adSlot, TTAdNative.FullScreenVideoAdListener listener) {
            // Reports an error to the listener instead of loading an ad.
            listener.onError(20001, "no fill");
        }
    }

    @Test
    @Config(shadows = NoFill.class)
    public void failedInterstitialStillSkips() {
        Skips skips = new Skips();
        EventBus.getDefault().register(skips);
        AdManager.getInstance().loadInterstitialAd();
        // A failed load still posts exactly one close event.
        assertEquals(1, skips.count);
    }

    @Test
    public void dislikeWordsFlattenDepthFirst() {
        List<FilterWord> given = Arrays.asList(new FilterWord("A"),
                new FilterWord("B").addOption(new FilterWord("B1"))
                        .addOption(new FilterWord("B2").addOption(new FilterWord("X")).addOption(new FilterWord("Y"))),
                new FilterWord("C"));
        DislikeDialog dialog = new DislikeDialog(open(AboutUsActivity.class), new DislikeInfo(given, null));
        FilterWord[] picked = new FilterWord[1];
        dialog.setDislikeListener(word -> picked[0] = word);
        dialog.show();
        // Only leaves appear, depth first: B and B2 have options and are replaced by them. So the
        // tree A, B(B1, B2(X, Y)), C gives A, B1, X, Y, C.
        assertEquals(Arrays.asList("A", "B1", "X", "Y", "C"), words(dialog));
        ListView list = dialog.findViewById(R.id.lv_dislike_custom);
        list.performItemClick(null, 3, 3);
        // Position 3 of the flattened list is Y, and the listener receives that word.
        assertEquals("Y", picked[0].getName());
    }
}
