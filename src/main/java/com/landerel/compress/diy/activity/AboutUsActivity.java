/*
 * Shows a static about screen. It sets the top bar title with a back button, then fills in the
 * version, customer-service contact and working-hours labels. Every view comes through
 * getCachedView, which remembers findViewById results per id.
 */
package com.landerel.compress.diy.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.ViewIds;
import com.landerel.compress.diy.base.BaseActivity;
import com.landerel.compress.diy.config.AppConfig;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initViews() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setTitle("关于我们");
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AboutUsActivity.this.onBackPressed();
            }
        });
        TextView tv_app_version = (TextView) getCachedView(ViewIds.tv_app_version);
        tv_app_version.setText("V1.2");
        TextView tv_customer_service = (TextView) getCachedView(ViewIds.tv_customer_service);
        // The contact number is read from AppConfig.customerQq when the screen is built.
        tv_customer_service.setText("客服QQ: " + AppConfig.customerQq);
        TextView tv_service_des = (TextView) getCachedView(ViewIds.tv_service_des);
        tv_service_des.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
    }

    /**
     * Creates the map on first use, then returns the cached view for the id or finds and stores
     * it. An id with no view is stored as null, so it is searched again on every call.
     */
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }
}
