/*
 * Watches an adapter and, after each change in row count, shows or hides the empty layout over
 * targetView. It reacts only to these events, so the caller must register it on the adapter.
 * Nothing is shown until the first event arrives.
 */
package com.prirevik.fd.base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.fd.R
import com.prirevik.fd.utils.ClickEvent
import com.prirevik.fd.utils.NODataUtil

/**
 * While the target list's adapter is empty the empty / error layout covers it; a tap there runs
 * triggerCallback.
 */
class FDAdapterDataObserverForEmpty(
    private val targetView: View,
    private val emptyType: Int = 0,
    private val triggerCallback: () -> Unit
) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() = check()
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = check()
    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = check()

    private fun check() {
        // A targetView that is not a RecyclerView, or that has no adapter, counts as empty.
        val count = (targetView as? RecyclerView)?.adapter?.itemCount ?: 0
        if (count == 0) {
            // An emptyType missing from EMPTY_LAYOUTS, such as 3, falls back to the layout for 0.
            NODataUtil.show(targetView, EMPTY_LAYOUTS[emptyType] ?: EMPTY_LAYOUTS.getValue(0), object : ClickEvent {
                override fun onNoDataClick() = triggerCallback()
            })
        } else {
            NODataUtil.dismiss(targetView)
        }
    }

    companion object {
        private val EMPTY_LAYOUTS = mapOf(0 to R.layout.layout_home_best_selling_empty_error)
    }
}
