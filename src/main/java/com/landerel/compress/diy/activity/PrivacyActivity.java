/*
 * Displays one of three bundled HTML pages in a WebView, picked by an integer "type" extra. Once
 * loading finishes, it fills values into the page by calling the page's script functions.
 * Companion.start, also reached through launch, builds the intent with that extra. initViews reads
 * the type and enables JavaScript. It then installs a WebViewClient whose onPageFinished injects
 * the company name, the app name and AppConfig.customerQq, and finally loads the chosen asset URL.
 * The results of those script calls go to callbacks that ignore them.
 */
package com.landerel.compress.diy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.ViewIds;
import com.landerel.compress.diy.base.BaseActivity;
import com.landerel.compress.diy.config.AppConfig;
import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

public final class PrivacyActivity extends BaseActivity
{
    /**
     * Single shared starter; the static launch method only forwards to it.
     */
    public static final Companion companion = new Companion();
    private HashMap viewCache;

    public static final void launch(Context context, int type)
    {
        companion.start(context, type);
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void initViews()
    {
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PrivacyActivity.this.finish();
            }
        });
        // A missing extra defaults to 0, the privacy policy. The value is final so the page client
        // below can read it.
        final int type = this.getIntent().getIntExtra("type", 0);
        WebView webView = (WebView)this.findCachedView(ViewIds.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Each value is placed between single quotes in the script source, and each call's
                // result goes to a callback that discards it.
                super.onPageFinished(view, url);
                ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')", CompanyNameCallback.INSTANCE);
                ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("textModify('" + getString(R.string.app_name) + "')", AppNameCallback.INSTANCE);
                ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setQQ('" + AppConfig.customerQq + "')", QqCallback.INSTANCE);
                // Only type 2 gets the extra VIP content and the second customerQq call; falling
                // into the empty default changes nothing.
                switch(type) {
                    case 2:
                        ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setVipContent('文件压缩，文件解压，全格式支持，无广告打扰')", VipContentCallback.INSTANCE);
                        ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setqq('" + AppConfig.customerQq + "')", VipQqCallback.INSTANCE);
                    default:
                }
            }
        });
        String url;
        // Type 0 maps to the privacy policy asset and 2 to the VIP page; every other value,
        // including 1, maps to the user agreement.
        switch(type) {
            case 0:
                ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).setTitle("隐私政策");
                url = "file:///android_asset/privacy_policy.html";
                break;
            default:
                QMUITopBarLayout topBar = (QMUITopBarLayout)this.findCachedView(ViewIds.topBar);
                if (type == 2) {
                    topBar.setTitle("购买须知");
                    url = "file:///android_asset/vip.html";
                } else {
                    topBar.setTitle("用户协议");
                    url = "file:///android_asset/user_agreement.html";
                }
        }
        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_privacy;
    }

    // Caches looked-up views by id
    public View findCachedView(int id)
    {
        // Works the same way as the other activities' caches: a null lookup result is stored and
        // then retried on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public final void start(Context context, int type) {
            // A null context makes start do nothing instead of launching.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", type)});
            }

        }
    }
}
