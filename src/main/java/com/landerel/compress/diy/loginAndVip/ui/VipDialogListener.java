/*
 * Callbacks VipDialog uses to report an existing VIP or an ad-path dismissal.
 */
package com.landerel.compress.diy.loginAndVip.ui;

public interface VipDialogListener {
    void onAlreadyVip();

    void onAdDismissed();
}
