package com.prirevik.fd.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.prirevik.fd.R

/**
 * The title bar of layout_title_bar: a back button (menu) and the title.
 */
class UISearchBar(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.title)?.text = title
    }

    fun setMenuClickListener(click: () -> Unit) {
        findViewById<View>(R.id.menu)?.setOnClickListener { click() }
    }
}
