/*
 * Non-cancelable dialog that offers buying VIP or watching an ad. It is opened through
 * showVipDialog, which calls onAlreadyVip instead when the user is already a VIP. onCreate
 * inflates the layout and wires the three buttons, and show reapplies the non-cancelable flags and
 * the ad-button visibility. Each button dismisses the dialog after its action. The listener hears
 * onAdDismissed from the ad button and also from close, but from close only when the ad is
 * offered.
 */
package com.landerel.compress.diy.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.landerel.compress.diy.R;
import com.landerel.compress.diy.util.UserManager;

public class VipDialog extends Dialog {
    /**
     * When true, the ad button is hidden and closing does not report onAdDismissed.
     */
    private final boolean hideAd;
    private ImageView showAdView;
    private ImageView closeView;
    private ImageView buyView;

    public VipDialogListener listener;

    public VipDialog(Context context, VipDialogListener listener, boolean hideAd) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.hideAd = hideAd;
    }

    private void initViews() {
        buyView = findViewById(R.id.buy);
        showAdView = findViewById(R.id.showAd);
        closeView = findViewById(R.id.close);
        showAdView.setVisibility(hideAd ? View.GONE : View.VISIBLE);
    }

    private void initListeners() {
        showAdView.setOnClickListener(this::onShowAdClick);
        buyView.setOnClickListener(this::onBuyClick);
        closeView.setOnClickListener(this::onCloseClick);
    }

    private void onShowAdClick(View v) {
        if (listener != null) {
            listener.onAdDismissed();
        }
        dismiss();
    }

    /**
     * Logged-in users go straight to VipActivity; everyone else is sent to RegisterActivity first.
     */
    private void onBuyClick(View v) {
        if (UserManager.getInstance().isLogin()) {
            getContext().startActivity(new Intent(getContext(), VipActivity.class));
        } else {
            RegisterActivity.start(getContext(), true);
        }
        dismiss();
    }

    private void onCloseClick(View v) {
        if (!hideAd && listener != null) {
            listener.onAdDismissed();
        }
        dismiss();
    }

    public static void showVipDialog(Context context, VipDialogListener listener, boolean hideAd) {
        if (UserManager.getInstance().isVip()) {
            listener.onAlreadyVip();
        } else {
            new VipDialog(context, listener, hideAd).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        setCanceledOnTouchOutside(false);
        initViews();
        initListeners();
    }

    @Override
    public void show() {
        // super.show triggers onCreate on first display, so the views exist before initViews runs
        // again here.
        super.show();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
    }

}
