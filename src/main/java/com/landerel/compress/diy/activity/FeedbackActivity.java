/*
 * Shows a feedback screen: the back button closes it, and the submit label shows a long thank-you
 * toast and then closes it. Nothing typed on the screen is read or sent. Views come from the
 * per-id cache in getCachedView.
 */
package com.landerel.compress.diy.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.ViewIds;
import com.landerel.compress.diy.base.BaseActivity;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setTitle("给点建议");
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Uses finish rather than onBackPressed, so any back handling in the base class is
                // bypassed.
                FeedbackActivity.this.finish();
            }
        });
        ((TextView) getCachedView(ViewIds.tv_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
                FeedbackActivity.this.finish();
            }
        });
    }

    /**
     * Creates the map lazily, then returns the cached view for the id or finds and stores it. A
     * missing view is stored as null and is searched again next time.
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
