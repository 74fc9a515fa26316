/*
 * A Toolbar subclass whose title, back button and right image live in its inflated layout. They
 * are found by id on every call, so each accessor does nothing, or returns null, when its view is
 * absent.
 */
package com.prirevik.fd.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.prirevik.fd.R

/**
 * The screens' title bar (layout_title_bar): back button (menu), title, search box, right text and
 * right image. A Toolbar, so that both setTitle(…) and title = … reach the title view.
 */
class UISearchBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Toolbar(context, attrs) {

    private val titleView: TextView?
        get() = findViewById(R.id.title)

    /**
     * Toolbar's own title view is bypassed; only the text of R.id.title changes.
     */
    override fun setTitle(title: CharSequence?) {
        titleView?.text = title
    }

    override fun getTitle(): CharSequence? = titleView?.text

    fun setMenuClickListener(listener: () -> Unit) {
        findViewById<View>(R.id.menu)?.setOnClickListener { listener() }
    }

    /**
     * The image, visibility and click listener are all set on each call, so a hidden image still
     * gets the listener.
     */
    fun setRightImageResourceId(resId: Int, visible: Boolean, onClick: () -> Unit) {
        findViewById<ImageView>(R.id.rightImage)?.run {
            setImageResource(resId)
            visibility = if (visible) View.VISIBLE else View.GONE
            setOnClickListener { onClick() }
        }
    }
}
