/*
 * Gives every screen one setup order: status bar mode, setContentView, the optional hiding of the
 * topBar view, ButterKnife binding, then initViews, so initViews already sees bound views.
 * Subclasses supply only the layout id and override the hooks they need. The base also owns at
 * most one loading dialog and an EventBus registration flag, and both are released in onDestroy
 * before the superclass call.
 */
package com.landerel.compress.diy.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.landerel.compress.diy.R;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;

/**
 * Base of every screen: sets the layout from getLayoutId(), binds ButterKnife, then calls
 * initViews(). onResume calls onPageResume().
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * activity, context and mActivity are three names for the same instance, all set at the start
     * of onCreate.
     */
    protected Activity activity;
    protected Context context;
    protected Activity mActivity;
    private QMUITipDialog loadingDialog;
    /**
     * Keeps registerEventBus from registering twice and tells onDestroy whether unregister is
     * needed.
     */
    private boolean eventBusRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        mActivity = this;
        if (useLightStatusBar()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
        setContentView(getLayoutId());
        // Runs after setContentView because the view tree exists only then; layouts without a
        // topBar view are left as they are.
        if (!shouldShowTopBar() && findViewById(R.id.topBar) != null) {
            findViewById(R.id.topBar).setVisibility(View.GONE);
        }
        // Binding must follow setContentView, since the bound views are looked up in the content
        // just set.
        ButterKnife.bind(this);
        initViews();
    }

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected boolean useLightStatusBar() {
        return false;
    }

    protected boolean shouldShowTopBar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onPageResume();
    }

    protected void onPageResume() {
    }

    /**
     * Repeated calls register only once until onDestroy clears the flag.
     */
    protected void registerEventBus() {
        if (!eventBusRegistered) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
        // Dismisses any loading dialog still showing before the activity goes away.
        hideLoading();
        super.onDestroy();
    }

    protected void showLoading(String message) {
        // Only one loading dialog is tracked: the earlier one is dismissed first, or overwriting
        // the field would leave it showing with no way to hide it.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(message)
                .create();
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void showTip(View anchor, String message) {
        showTipDialog(anchor, message, QMUITipDialog.Builder.ICON_TYPE_INFO);
    }

    protected void showError(View anchor, String message) {
        showTipDialog(anchor, message, QMUITipDialog.Builder.ICON_TYPE_FAIL);
    }

    private void showTipDialog(View anchor, String message, int iconType) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(iconType)
                .setTipWord(message)
                .create();
        tipDialog.show();
        // Tip dialogs are not stored in a field; the anchor view's message queue dismisses each
        // one 1500 ms after it is shown.
        anchor.postDelayed(tipDialog::dismiss, 1500L);
    }
}
