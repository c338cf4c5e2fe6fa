/*
 * Receives the ad SDK's initialisation result for LauncherActivity. Success loads the splash ad;
 * failure marks ads as blocked and opens MainActivity directly.
 */
package com.landerel.compress.diy.activity;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.landerel.compress.diy.ad.AdConfig;

class SdkInitCallback implements TTAdSdk.InitCallback {
    final LauncherActivity activity;

    SdkInitCallback(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void fail(int i, String s) {
        Log.i("广告TAG", "初始化失败");
        AdConfig.adsBlocked = true;
        activity.launchMainActivity();
    }

    @Override
    public void success() {
        Log.i("广告TAG", "初始化成功");
        activity.loadSplashAd();
    }
}
