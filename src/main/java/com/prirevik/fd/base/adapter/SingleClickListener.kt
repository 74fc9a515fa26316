/*
 * Drops a tap that comes less than 500 ms after the last accepted tap; elapsedRealtime ignores
 * wall-clock changes. Dropped taps leave lastClick unchanged, so taps at 1000, 1300 and 1600 ms
 * run the first and the third.
 */
package com.prirevik.fd.base.adapter

import android.os.SystemClock
import android.view.View

/**
 * A click listener that drops a second tap coming within MIN_INTERVAL of the last one.
 */
class SingleClickListener(private val onClick: (View) -> Unit) : View.OnClickListener {
    private var lastClick = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < MIN_INTERVAL) return
        lastClick = now
        onClick.invoke(v)
    }

    companion object {
        private const val MIN_INTERVAL = 500L
    }
}
