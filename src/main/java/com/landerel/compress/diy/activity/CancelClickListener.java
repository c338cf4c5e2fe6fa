/*
 * A single shared dialog action listener that dismisses the dialog it belongs to, whatever the
 * button index.
 */
package com.landerel.compress.diy.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class CancelClickListener implements QMUIDialogAction.ActionListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(QMUIDialog dialog, int i) {
        dialog.dismiss();
    }
}
