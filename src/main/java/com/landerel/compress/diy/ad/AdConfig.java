/*
 * Holds the ad settings as static state shared by the whole app: placeholder app and slot ids read
 * through getters, the adsEnabled and adsBlocked switches, and the interstitial counter pair that
 * AdManager.loadInterstitialAd reads and rewrites. The mutable fields are public, so any caller
 * can change them at runtime.
 */
package com.landerel.compress.diy.ad;

/**
 * Desc:广告配置
 */
public class AdConfig {

    /**
     * 广告appId
     */
    private static String appId = "YOUR_APP_ID";
    /**
     * 开屏广告
     */
    private static String splashCodeId = "YOUR_SPLASH_CODE_ID";
    /**
     * 全屏广告
     */
    private static String fullScreenCodeId = "YOUR_FULL_SCREEN_CODE_ID";
    /**
     * 插屏广告
     */
    private static String interstitialCodeId = "YOUR_INTERSTITIAL_CODE_ID";
    /**
     * banner
     */
    private static String bannerCodeId = "YOUR_BANNER_CODE_ID";

    /**
     * 是否显示广告
     */
    public static boolean adsEnabled = true;
    /**
     * 是否屏蔽广告
     */
    public static boolean adsBlocked = false;

    public static int unusedCount = 0;

    /**
     * 点击插屏广告最大数量，即每几次点击出现一次插屏广告
     */
    public static int maxInterstitialCount = 6;

    /**
     * 点击插屏广告次数
     */
    public static int interstitialCount = 0;
    /**
     * The ids are private with no setters, so they stay as written; AdSdkHelper and AdManager read
     * them only through these getters.
     */
    public static String getAppId() {
        return appId;
    }
    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    public static String getInterstitialCodeId() {
        return interstitialCodeId;
    }

    public static String getSplashCodeId() {
        return splashCodeId;
    }

    public static String getFullScreenCodeId() {
        return fullScreenCodeId;
    }
}
