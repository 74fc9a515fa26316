package com.prirevik.fd.utils

import android.content.Context
import android.content.Intent
import com.prirevik.fd.module.main.MainActivity

object ActivityUtil {
    const val TAB_INDEX = "tabIndex"

    /**
     * Back to the home screen, on the tab at tabIndex.
     */
    @JvmStatic
    fun toHomeActivity(ctx: Context, tabIndex: Int) {
        ctx.startActivity(Intent(ctx, MainActivity::class.java).putExtra(TAB_INDEX, tabIndex).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }
}
