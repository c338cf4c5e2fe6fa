/*
 * PrivacyDialog.showPrivacy decides whether to wait for the user's answer or move straight on.
 * When it returns true, the listener decides: accepting opens LauncherActivity and closes this
 * screen, while declining only closes it. When it returns false, LauncherActivity starts at once
 * and this screen finishes.
 */
package com.landerel.compress.diy.activity;

import com.landerel.compress.diy.R;
import com.landerel.compress.diy.base.BaseActivity;
import com.landerel.compress.diy.view.PrivacyDialog;
import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;

public final class StartActivity extends BaseActivity
{
    @Override
    protected void initViews() {
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                StartActivity.this.finish();
            }

            @Override
            public void onNegtiveClick() {
                StartActivity.this.finish();
            }
        })) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            this.finish();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }
}
