/*
 * Splash entry screen. On start it resets the ad counters, initialises app config and user state,
 * and asks the server for ad configuration under the app id. After a result, or after the last
 * retry on error, delayStart waits one second. It then opens MainActivity directly if ads are
 * blocked, or otherwise initialises analytics and the ad SDK and shows a splash ad. Ad errors,
 * load timeout, skip, countdown end and SDK init failure all end in launchMainActivity, which
 * opens MainActivity and closes this screen without a transition.
 */
package com.landerel.compress.diy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.ad.AdConfig;
import com.landerel.compress.diy.ad.AdSdkHelper;
import com.landerel.compress.diy.base.BaseActivity;
import com.landerel.compress.diy.config.AppConfig;
import com.landerel.compress.diy.util.UserManager;
import com.landerel.compress.diy.loginAndVip.model.AdConfigModel;
import io.reactivex.rxjava3.observers.DefaultObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {
    /**
     * Counts attempts at the config request. It starts at 1 and is never reset, so at most three
     * requests are made.
     */
    private int retryCount = 1;
    /**
     * Filled in by LauncherActivity_ViewBinding; the splash ad view is placed inside it.
     */
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;

    /**
     * finish is overridden below, so leaving for MainActivity plays no transition animation.
     */
    final void launchMainActivity() {
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    private void requestAdConfig() {
        RxHttpFormParam post = RxHttp.postForm("api/queryConfigByKey");
        post.add("key", AdConfig.getAppId());
        // RxLife.toMain delivers results on the main thread and ties the subscription to this
        // activity's lifecycle.
        post.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new DefaultObserver<AdConfigModel>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(AdConfigModel adResult) {
                // A code other than 200, or a null map, leaves adsBlocked as it was; in every case
                // delayStart follows.
                if (adResult.getCode() == 200) {
                    Map<String, String> obj = adResult.getObj();
                    if (obj != null) {
                        // Ads are blocked when the server value stored under this build's channel
                        // name equals "1.2", ignoring case. Any other value, or no value, sets
                        // adsBlocked to false.
                        AdConfig.adsBlocked = "1.2".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                    }
                }
                delayStart();
            }

            @Override
            public void onError(Throwable th) {
                // Trace: the first error raises retryCount from 1 to 2 and retries, the second
                // raises it from 2 to 3 and retries, and the third sees 3 > 2 and moves on without
                // config.
                if (retryCount > 2) {
                    delayStart();
                    return;
                }
                retryCount++;
                requestAdConfig();
            }
        });
    }

    private void initUmengAnalytics() {
        // Called only when ads are not blocked, so analytics start only on that path.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel), 1, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void initAdSdkAndLoad() {
        if (!AdConfig.adsBlocked) {
            initUmengAnalytics();
            Log.i("广告TAG", "开始初始化");
            // If the SDK is already initialised, the splash loads at once. Otherwise
            // SdkInitCallback loads it on success or opens MainActivity on failure.
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            }else {
                AdSdkHelper.init(new SdkInitCallback(this));
            }
            return;
        }
        launchMainActivity();
    }

    final void loadSplashAd() {
        // Requests a 1080×1920 splash for the configured code id. The final argument, 3000, bounds
        // the load, after which onTimeout opens MainActivity.
        AdSdkHelper.getAdManager().createAdNative(this)
            .loadSplashAd(
                new AdSlot.Builder()
                    .setCodeId(AdConfig.getSplashCodeId())
                    .setImageAcceptedSize(1080, 1920)
                    .setDownloadType(1)
                    .build(),
                new TTAdNative.SplashAdListener() {
                    public void onError(int i, String s) {
                        Log.d("广告TAG", String.valueOf(s));
                        launchMainActivity();
                    }

                    public void onTimeout() {
                        launchMainActivity();
                    }

                    public void onSplashAdLoad(TTSplashAd tTSplashAd) {
                        Log.d("广告TAG", "开屏广告请求成功");
                        // A null ad returns without attaching anything and without opening
                        // MainActivity.
                        if(tTSplashAd == null){
                            return;
                        }
                        View splashView = tTSplashAd.getSplashView();
                        // The ad is shown only if its view exists, the bound container is present
                        // and the screen is not already closing; otherwise MainActivity opens
                        // instead.
                        if (splashView == null || LauncherActivity.this.mSplashContainer == null || LauncherActivity.this.isFinishing()) {
                            launchMainActivity();
                        } else {
                            LauncherActivity.this.mSplashContainer.removeAllViews();
                            LauncherActivity.this.mSplashContainer.addView(splashView);
                            LauncherActivity.this.mSplashContainer.setVisibility(View.VISIBLE);
                            // If ads have been marked blocked by the time the ad arrives, it is
                            // still shown, but neither the container nor the ad view reacts to
                            // taps.
                            if (AdConfig.adsBlocked) {
                                LauncherActivity.this.mSplashContainer.setClickable(false);
                                LauncherActivity.this.mSplashContainer.setEnabled(false);
                                splashView.setClickable(false);
                                splashView.setEnabled(false);
                            }
                        }
                        // Skip and countdown end both hand over to MainActivity; click and show
                        // only log.
                        tTSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                Log.d("广告TAG", "onAdClicked");
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                Log.d("广告TAG", "onAdShow");
                            }

                            @Override
                            public void onAdSkip() {
                                Log.d("广告TAG", "onAdSkip");
                                launchMainActivity();
                            }

                            @Override
                            public void onAdTimeOver() {
                                Log.d("广告TAG", "onAdTimeOver");
                                launchMainActivity();
                            }
                        });
                        if (tTSplashAd.getInteractionType() == 4) {
                            // activeReported flips only on the first active-download callback; the
                            // other download callbacks do nothing.
                            tTSplashAd.setDownloadListener(new TTAppDownloadListener() {
                                boolean activeReported = false;

                                @Override
                                public void onIdle() {

                                }

                                @Override
                                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                    if (!activeReported) {
                                        activeReported = true;
                                    }
                                }

                                @Override
                                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                                }

                                @Override
                                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                                }

                                @Override
                                public void onInstalled(String fileName, String appName) {

                                }

                                @Override
                                public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                                }
                            });
                        }
                    }
                },
                3000
            );
    }

    private void delayStart() {
        // Waits 1000 ms on the main looper before initialising ads, after the config result or the
        // final retry. A screen closed in the meantime goes no further.
        new Handler(getMainLooper())
            .postDelayed(() -> {
                if (!isFinishing()) initAdSdkAndLoad();
            }, 1000L);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initViews() {
        // Launcher brought an existing task to the front: close instead of showing the splash again
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Resets the static ad counters on each fresh launch.
        AdConfig.unusedCount = 0;
        AdConfig.interstitialCount = 0;
        AppConfig.init();
        UserManager.getInstance().refresh();
        requestAdConfig();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish, including the one in launchMainActivity, so the screen
        // closes with no animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        if (mSplashContainer != null) {
            // Detaches any splash ad view before the activity is destroyed.
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
