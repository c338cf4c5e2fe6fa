/*
 * Base class for screens that put an action behind an ad or a VIP purchase and are told when to
 * continue. Subclasses call loadAd, showAd or showBannerAd and override onAdReady (continue after
 * the ad or VIP check) and onAdSkipped (no interstitial appeared). AdManager's EventBus events
 * reach every registered screen, so lastActivityName and adShown pick out the one that asked.
 */
package com.landerel.compress.diy.ad;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.landerel.compress.diy.base.BaseActivity;
import com.landerel.compress.diy.util.UserManager;
import com.landerel.compress.diy.loginAndVip.ui.RegisterActivity;
import com.landerel.compress.diy.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

public abstract class BaseAdActivity extends BaseActivity {

    /**
     * 启动全屏广告的Activity
     */
    public static String lastActivityName = null;
    /**
     * 是否已请求插屏广告
     */
    protected boolean adShown = false;

    /**
     * 广告关闭
     */
    protected void onAdReady() {

    }

    /**
     * 广告跳过
     */
    protected void onAdSkipped() {

    }

    protected void loadAd() {
        if (AdConfig.adsBlocked) {
            onAdSkipped();
            return;
        }
        // Set before the request so adDialogClose can tell this screen's request apart from
        // another's.
        adShown = true;
        AdManager.getInstance().setActivity(activity).loadInterstitialAd();
    }
    /**
     * 展示Banner
     * @param container  广告View的父容器
     */
    protected void showBannerAd(ViewGroup container){
        if (AdConfig.adsBlocked) {
            return;
        }
        AdManager.getInstance().setActivity(this).showBannerAd(container);
    }

    /**
     * 展示广告或会员购买Dialog
     * @param watchAD   是否支持广告看完了
     * @param forced    是否是强制看广告
     */
    protected void showAd(final boolean watchAD, boolean forced) {
        // When ads are blocked, a forced action needs login and then VIP: a logged-out user goes
        // to RegisterActivity, a logged-in non-VIP to VipActivity, and neither case calls
        // onAdReady. Unforced, or forced for a VIP, continues at once.
        if (AdConfig.adsBlocked) {
            if (forced) { //强制看广告
                if (!UserManager.getInstance().isLogin()) {
                    RegisterActivity.start(this, true);
                    return;
                }
                if (!UserManager.getInstance().isVip()) {
                    activity.startActivity(new Intent(activity, VipActivity.class));
                    return;
                }
            }
            onAdReady();
            return;
        }
        // Recorded before the request so adClose calls onAdReady only in this class; matching is
        // by class name, not by instance.
        lastActivityName = getClass().getName();
        AdManager.getInstance().setActivity(activity).showAdOrVip(watchAD, forced);
    }
    /**
     * Asks for all-files access; once granted, passes the same gate as showAd.
     */
    protected void requestPermissions(final boolean watchAD, final boolean forced) {
        XXPermissions.with(this).permission("android.permission.MANAGE_EXTERNAL_STORAGE").request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                // A denied or partly granted request does nothing.
                if (allGranted) {
                    showAd(watchAD, forced);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        if (getClass().getName().equals(lastActivityName)) {
            lastActivityName = null;
            onAdReady();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent event) {
        // Cleared so a second AdDialogCloseEvent does not call onAdSkipped twice.
        if (adShown) {
            adShown = false;
            onAdSkipped();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }
}
