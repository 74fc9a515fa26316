/*
 * A full-width popup hung below an anchor and stretched to the bottom of the screen, with content
 * built once by the subclass. showDropDown sizes the popup, shows it, and animates mOutView's
 * alpha and mContentView's offset in. dismiss plays the reverse and only then calls disMissNow,
 * which closes the window and lets the dismiss listener reach ITopFilterPopupDismiss.
 */
package com.prirevik.fd.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A drop-down filling the screen under its anchor with generateCustomView(): the content
 * (mContentView) slides down from the anchor while the area around it (mOutView) fades in, and both
 * go back the same way on dismiss.
 */
abstract class TopFilterPopupWindow(context: Context) : PopupWindow(context) {
    /**
     * These are only read here. When one is null its animation is skipped, and a null mContentView
     * makes dismiss close at once.
     */
    var mContentView: View? = null
    var mOutView: View? = null

    private var popupDismiss: ITopFilterPopupDismiss? = null
    /**
     * Set while the closing animation runs, so a repeated dismiss does not start a second one;
     * showDropDown clears it.
     */
    private var closing = false

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // Focus lets the popup take the back key, which goes through dismiss and so gets the
        // animated close.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setOnDismissListener { popupDismiss?.onDismiss() }
    }

    abstract fun generateCustomView(): View

    fun setITopFilterPopupDismiss(listener: ITopFilterPopupDismiss) {
        popupDismiss = listener
    }

    fun showDropDown(anchor: View) {
        // The view is built on the first show only and kept for later shows.
        if (contentView == null) contentView = generateCustomView()
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        // This spans from the anchor's bottom to the screen's bottom: a 2000 px screen with the
        // anchor's top at 300 and a height of 100 gives 1600.
        height = anchor.resources.displayMetrics.heightPixels - location[1] - anchor.height
        closing = false
        showAsDropDown(anchor)
        mOutView?.run {
            alpha = 0f
            animate().alpha(1f).setDuration(DURATION)
        }
        mContentView?.let { content ->
            // Its height is known once it has been laid out.
            content.post {
                content.translationY = -content.height.toFloat()
                content.visibility = View.VISIBLE
                content.animate().translationY(0f).setDuration(DURATION)
            }
        }
    }

    /**
     * Slides the content back up, then closes.
     */
    override fun dismiss() {
        val content = mContentView
        // When the popup is not showing or there is nothing to animate, it closes straight away.
        if (content == null || !isShowing) return disMissNow()
        if (closing) return
        closing = true
        mOutView?.animate()?.alpha(0f)?.setDuration(DURATION)
        // disMissNow runs after the 200 ms slide, so the listener hears of the close only then.
        content.animate().translationY(-content.height.toFloat()).setDuration(DURATION).withEndAction { disMissNow() }
    }

    fun disMissNow() = super.dismiss()

    companion object {
        private const val DURATION = 200L
    }
}
