package com.landerel.compress.diy.activity;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * Shared listener that only dismisses the dialog and ignores the index.
 */
final class DismissDialogListener implements c.b {
    public static final DismissDialogListener instance = new DismissDialogListener();

    @Override
    public final void a(b dialog, int index) {
        dialog.dismiss();
    }
}
