package com.prirevik.fd.base.adapter

/**
 * Holds the click listener that list adapters hand each tap to.
 */
object BaseAdapter {
    interface ClickListener {
        fun onSingleClick(data: Any, pos: Int, isSelected: Boolean) {}
    }
}
