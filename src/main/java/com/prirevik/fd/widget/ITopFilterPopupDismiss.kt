/*
 * A callback that TopFilterPopupWindow runs from its dismiss listener once the window is really
 * gone.
 */
package com.prirevik.fd.widget

/**
 * Told when a TopFilterPopupWindow has closed.
 */
fun interface ITopFilterPopupDismiss {
    fun onDismiss()
}
