/*
 * Puts an inflated empty or error view on top of a target by adding it as the last child of a
 * FrameLayout around the target. The overlay is remembered in the target's no_data_view tag so
 * dismiss can find and remove it.
 */
package com.prirevik.fd.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.prirevik.fd.R

interface ClickEvent {
    fun onNoDataClick()
}

/**
 * Lays an empty / error layout over a view; a tap on it reaches the ClickEvent. The first show wraps
 * the target in a frame that takes over its place and layout parameters.
 */
object NODataUtil {

    @JvmStatic
    fun show(target: View, layoutRes: Int, click: ClickEvent) {
        // Clearing first keeps one overlay per target, even when show is called repeatedly.
        dismiss(target)
        // A target with no parent gets no overlay, and show returns quietly.
        val frame = target.parent as? FrameLayout ?: wrap(target) ?: return
        val noData = LayoutInflater.from(target.context).inflate(layoutRes, frame, false)
        noData.setOnClickListener { click.onNoDataClick() }
        frame.addView(noData)
        target.setTag(R.id.no_data_view, noData)
    }

    @JvmStatic
    fun dismiss(target: View) {
        (target.getTag(R.id.no_data_view) as? View)?.let { (it.parent as? ViewGroup)?.removeView(it) }
        target.setTag(R.id.no_data_view, null)
    }

    private fun wrap(target: View): FrameLayout? {
        val parent = target.parent as? ViewGroup ?: return null
        val index = parent.indexOfChild(target)
        // The parameters are read before removal. The target leaves its parent first because a
        // view can have only one parent. The frame then takes the old index and parameters, and
        // later calls find it as the FrameLayout parent.
        val params = target.layoutParams
        parent.removeViewAt(index)
        val frame = FrameLayout(target.context)
        frame.addView(target, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        parent.addView(frame, index, params)
        return frame
    }
}
