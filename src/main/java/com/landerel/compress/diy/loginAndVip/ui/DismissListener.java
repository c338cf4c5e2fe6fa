package com.landerel.compress.diy.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * Stateless, so one shared instance serves every dialog and only closes it.
 */
final class DismissListener implements c.b {
    public static final DismissListener instance = new DismissListener();

    @Override
    public final void a(b qMUIDialog, int i2) {
        qMUIDialog.dismiss();
    }
}
