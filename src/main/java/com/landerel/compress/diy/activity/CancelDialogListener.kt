package com.landerel.compress.diy.activity

import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c

/**
 * A stateless shared instance that only dismisses the dialog, without taking any action.
 */
internal object CancelDialogListener : c.b {
    override fun a(dialog: b, index: Int) {
        dialog.dismiss()
    }
}
