/*
 * Initializes the ad SDK once with a config built from AdConfig and hands out its TTAdManager.
 * init must run before getAdManager, which throws a RuntimeException otherwise; AdManager relies
 * on this order.
 */
package com.landerel.compress.diy.ad;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.landerel.compress.diy.App;

public class AdSdkHelper {

    private static boolean initialized = false;

    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .directDownloadNetworkType(4, 1)
                .useTextureView(true) //使用TextureView控件播放视频
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(false)
                .supportMultiProcess(false) //是否支持多进程,true支持
                .needClearTaskReset()
                .build();
    }

    private static void initSdk(TTAdSdk.InitCallback callback) {
        // The flag is set right after init is called, not in the callback, so getAdManager works
        // before the SDK reports back; later init calls are ignored and their callbacks are never
        // passed on.
        if (!initialized) {
            //初始化sdk
            TTAdSdk.init(App.getContext(), buildConfig(), callback);
            initialized = true;
        }
    }

    public static TTAdManager getAdManager() {
        if (initialized) {
            return TTAdSdk.getAdManager();
        }
        throw new RuntimeException("TTAdSdk is not init, please check.");
    }

    public static void init(TTAdSdk.InitCallback callback) {
        AdSdkHelper.initSdk(callback);
    }

}
