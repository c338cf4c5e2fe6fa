/*
 * Dismisses the dialog it is attached to and does nothing else, whichever action index was
 * clicked.
 */
package com.landerel.compress.diy.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object DeclineDialogListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
