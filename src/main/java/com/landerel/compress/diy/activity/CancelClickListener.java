package com.landerel.compress.diy.activity;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * Holds no state, so the single INSTANCE is shared by every dialog that only needs to close.
 */
final class CancelClickListener implements c.b {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void a(b dialog, int i) {
        dialog.dismiss();
    }
}
