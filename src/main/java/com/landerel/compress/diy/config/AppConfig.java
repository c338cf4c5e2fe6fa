/*
 * Sets RxHttp's default domain from a stored or packaged address, and holds a mutable static
 * contact value.
 */
package com.landerel.compress.diy.config;

import android.content.Context;

import com.landerel.compress.diy.App;
import com.landerel.compress.diy.R;

import rxhttp.wrapper.param.RxHttp;

/**
 * App-wide settings: the customer-service QQ and the API base address.
 */
public final class AppConfig {
    public static String customerQq = "123456789";

    private AppConfig() {
    }

    /**
     * Points the HTTP client at the "api_base_url" setting, or the packaged default.
     */
    public static void init() {
        // Null until App.onCreate has run, so init must be called after it.
        Context context = App.getContext();
        String url = context.getSharedPreferences("app_config", Context.MODE_PRIVATE)
                .getString("api_base_url", context.getString(R.string.api_base_url));
        RxHttp.setDomain(url);
    }
}
