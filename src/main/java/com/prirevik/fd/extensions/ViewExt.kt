/*
 * Adds view helpers for visibility, size and font.
 */
package com.prirevik.fd.extensions

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.prirevik.fd.utils.CommonUtil

/**
 * Sets the visibility only when it changes, so an unchanged view is not laid out again.
 */
fun View.setVisibilityOnce(visibility: Int) {
    if (this.visibility != visibility) this.visibility = visibility
}

/**
 * Sets the view's size, in dp when inDp, else in pixels.
 */
fun View.resize(width: Int, height: Int, inDp: Boolean) {
    // A view with no layout params yet is left unchanged.
    val params = layoutParams ?: return
    params.width = if (inDp) CommonUtil.dip2px(context, width.toFloat()) else width
    params.height = if (inDp) CommonUtil.dip2px(context, height.toFloat()) else height
    // Assigning layoutParams again requests a new layout; changing the object alone would not.
    layoutParams = params
}

/**
 * Keeps the view's width and makes its height heightOverWidth times it, once the width is known.
 */
fun View.resize(heightOverWidth: Float) {
    // Posted so it runs after layout, when width is set; for example, width 300 and 1.5 give a
    // height of 450.
    post {
        val params = layoutParams ?: return@post
        params.height = (width * heightOverWidth).toInt()
        layoutParams = params
    }
}

/**
 * The font at fontAssetPath in the app's assets.
 */
fun TextView.setTypeface(fontAssetPath: String) {
    // A new Typeface is created from the asset on every call.
    typeface = Typeface.createFromAsset(context.assets, fontAssetPath)
}
