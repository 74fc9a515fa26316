/*
 * Forwards to Log.e; a null throwable logs the message alone.
 */
package com.prirevik.common.util

import android.util.Log

object L {
    @JvmStatic
    fun e(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }
}
