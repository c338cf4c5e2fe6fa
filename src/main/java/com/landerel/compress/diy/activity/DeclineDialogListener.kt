package com.landerel.compress.diy.activity

import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c

/**
 * A shared instance. Choosing "否" only closes the dialog, and nothing is unpacked.
 */
internal object DeclineDialogListener : c.b {
    override fun a(dialog: b, index: Int) {
        dialog.dismiss()
    }
}
