/*
 * Used as a RecyclerView smooth scroller. SNAP_TO_START in both directions aligns the target's
 * left or top edge with the list's start, instead of stopping as soon as the target is visible.
 */
package com.prirevik.fd.widget

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/** Smooth-scrolls until the target item sits at the start of the list. */
class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun getHorizontalSnapPreference() = SNAP_TO_START

    override fun getVerticalSnapPreference() = SNAP_TO_START
}
