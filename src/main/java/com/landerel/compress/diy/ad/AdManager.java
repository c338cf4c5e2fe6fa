/*
 * Loads and shows interstitial, full-screen and banner ads through the ad SDK, and reports the
 * outcome to screens by posting EventBus events. A lazily created singleton holds one TTAdNative
 * and the Activity last passed to setActivity, which must be set before any show call because
 * every ad and dialog is shown on it. AdCloseEvent means the full-screen flow ended (ad closed,
 * load failed, user already VIP, or no ad needed); AdDialogCloseEvent means no interstitial was
 * shown. After a full-screen ad closes, the next one is preloaded into fullScreenAd so
 * showFullScreenAd can play it without waiting.
 */
package com.landerel.compress.diy.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.landerel.compress.diy.App;
import com.landerel.compress.diy.loginAndVip.ui.RegisterActivity;
import com.landerel.compress.diy.loginAndVip.ui.VipActivity;
import com.landerel.compress.diy.loginAndVip.ui.VipDialog;
import com.landerel.compress.diy.loginAndVip.ui.VipDialogListener;
import com.landerel.compress.diy.util.UserManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Desc:广告管理类
 */
public class AdManager {
    private static final String TAG = "广告TAG";

    /**
     * Static, so whatever Activity was last handed to setActivity stays referenced here until
     * another one replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    private static AdManager instance;

    private TTAdNative adNative;
    private Activity activity;
    private void postAdCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }
    /**
     * 未展示插屏广告
     */
    private void postAdDialogCloseEvent() {
        EventBus.getDefault().post(new AdDialogCloseEvent());
    }
    private AdManager() {
        adNative = AdSdkHelper.getAdManager().createAdNative(App.getContext());
    }
    /**
     * Creating the instance calls AdSdkHelper.getAdManager, which throws until AdSdkHelper.init
     * has run, so the SDK must be initialized before the first call; a null adNative is rebuilt on
     * every call, not only at creation.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        if (instance.adNative == null) {
            instance.adNative = AdSdkHelper.getAdManager().createAdNative(App.getContext());
        }
        return instance;
    }
    private TTFullScreenVideoAd fullScreenAd;
    /**
     * Plays the preloaded ad if there is one, otherwise loads with loadAndExecute true so the ad
     * shows as soon as it arrives; either way closing posts AdCloseEvent and starts a fresh
     * preload.
     */
    private void showFullScreenAd() {
        if (fullScreenAd == null) {
            loadFullScreenVideoAd(true);
        } else {
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d(TAG, "Callback --> FullVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d(TAG, "Callback --> FullVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d(TAG, "Callback --> FullVideoAd close");
                    // Cleared before the preload below, so a closed ad is never replayed and a
                    // failed preload leaves null, sending the next show down the load-now path.
                    fullScreenAd = null;
                    postAdCloseEvent();
                    loadFullScreenVideoAd(false);
                }

                @Override
                public void onVideoComplete() {
                    Log.d(TAG, "Callback --> FullVideoAd complete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d(TAG, "Callback --> FullVideoAd skipped");
                }
            });
            fullScreenAd.showFullScreenVideoAd(activity);
        }
    }

    /**
     * 插屏广告
     */
    public void loadInterstitialAd() {
        // With no native client, ads off or ads blocked, the caller is told at once that no
        // interstitial will appear.
        if (adNative == null || !AdConfig.adsEnabled || AdConfig.adsBlocked) {
            postAdDialogCloseEvent();
            return;
        }
        // The counter decides which calls load. With maxInterstitialCount 6: call 1 sees 0,
        // becomes 1 and loads; calls 2 to 6 raise it to 6 and skip; call 7 raises it to 7, equal
        // to 6 + 1, resets it to 0 and skips; call 8 loads again. So one call in seven loads, and
        // the count rises before the load whether or not it succeeds.
        if (AdConfig.interstitialCount == 0) {
            AdConfig.interstitialCount++;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.getInterstitialCodeId())
                    .setDownloadType(1)
                    .setExpressViewAcceptedSize(500, 500)
                    .setSupportDeepLink(true)
                    .setOrientation(1)
                    .build();

            // Uses the full-screen video API for the interstitial slot; a successful load shows
            // the ad right away without an interaction listener, so only the error path posts an
            // event here.
            adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.i(TAG, "插屏广告，" + code + " : " + message);
                    postAdDialogCloseEvent();
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    ad.showFullScreenVideoAd(activity);
                }

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

                }

                @Override
                public void onFullScreenVideoCached() {

                }
            });
        } else {
            AdConfig.interstitialCount++;
            if (AdConfig.interstitialCount == AdConfig.maxInterstitialCount + 1) {
                AdConfig.interstitialCount = 0;
            }
            postAdDialogCloseEvent();
        }
    }

    /**
     * 全屏广告
     * @param loadAndExecute true:加载完成后立即展示
     */
    public void loadFullScreenVideoAd(boolean loadAndExecute) {
        // With loadAndExecute false this is a silent preload: a loaded ad is only stored in
        // fullScreenAd and an error posts nothing. With true the ad is shown on load, and an error
        // posts AdCloseEvent so the waiting screen still continues.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullScreenCodeId())
                .setDownloadType(1)
                .build();

        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "全屏视频广告，" + code + " : " + message);
                if (loadAndExecute) postAdCloseEvent();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (!loadAndExecute) {
                    fullScreenAd = ad;
                } else {
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            Log.d(TAG, "Callback --> FullVideoAd show");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d(TAG, "Callback --> FullVideoAd bar click");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d(TAG, "Callback --> FullVideoAd close");
                            postAdCloseEvent();
                            // Closing starts a preload, so the next showFullScreenAd call can use
                            // the cached ad.
                            loadFullScreenVideoAd(false);
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d(TAG, "Callback --> FullVideoAd complete");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d(TAG, "Callback --> FullVideoAd skipped");
                        }
                    });
                    ad.showFullScreenVideoAd(activity);
                }
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                //do nothing
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }
    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }
    /**
     * banner
     * @param container  广告View的父容器
     */
    public void showBannerAd(ViewGroup container) {
        // Unlike the interstitial, a disabled banner posts no event and leaves the container as it
        // was.
        if (!AdConfig.adsEnabled || AdConfig.adsBlocked) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())
                .setSupportDeepLink(true)
                .setDownloadType(1)
                .setAdCount(3)
                .setExpressViewAcceptedSize(600, 90)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Three ads are requested but only the first element of the list is used.
                if (ads.get(0) == null) {
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                ad.setSlideIntervalTime(15000);  //设置轮播间隔 ms
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Each successful render replaces everything in the container with the ad
                        // view; with a null container the view is dropped.
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(view);
                        }
                    }
                });
                //dislike设置
                DislikeInfo dislikeInfo = ad.getDislikeInfo();
                // A custom dislike dialog is attached only when the SDK offers filter words;
                // choosing any option empties the container.
                if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
                    DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                    dislikeDialog.setDislikeListener(filterWord -> container.removeAllViews());
                    ad.setDislikeDialog(dislikeDialog);
                }

                ad.render();
            }
        });
    }



    /**
     * With ads off or blocked: if watchAD is true and ads are enabled (so only blocked), a
     * logged-out user goes to RegisterActivity and a logged-in one to VipActivity with no event;
     * every other case posts AdCloseEvent at once. Example: adsEnabled false and watchAD true give
     * watchAD && false, so the event is posted. Otherwise a VipDialog decides: already VIP posts
     * AdCloseEvent, dismissing it plays the full-screen ad; forced is only passed on to the
     * dialog.
     */
    public void showAdOrVip(boolean watchAD, boolean forced) {
        if (!AdConfig.adsEnabled || AdConfig.adsBlocked) {
            if (watchAD && AdConfig.adsEnabled) {
                if (!UserManager.getInstance().isLogin()) {
                    RegisterActivity.start(activity, true);
                } else {
                    activity.startActivity(new Intent(activity, VipActivity.class));
                }
            } else {
                postAdCloseEvent();
            }
            return;
        }

        VipDialog.showVipDialog(activity, new VipDialogListener() {
            @Override
            public void onAlreadyVip() {
                postAdCloseEvent();
            }

            @Override
            public void onAdDismissed() {
                showFullScreenAd();
            }
        }, forced);
    }

}
