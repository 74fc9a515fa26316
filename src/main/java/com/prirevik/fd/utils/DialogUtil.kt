/*
 * Builds the blocking loading dialog, which only a dismiss call from its owner closes.
 */
package com.prirevik.fd.utils

import android.app.Dialog
import android.content.Context
import com.prirevik.fd.R

object DialogUtil {
    /**
     * The plain loading dialog: a spinner that a tap outside does not close.
     */
    @JvmStatic
    fun createFdloadingDialog(ctx: Context): Dialog? = Dialog(ctx).apply {
        setContentView(R.layout.dialog_loading)
        // Also stops the back key from closing it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
