package com.prirevik.fd.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.prirevik.fd.R
import com.prirevik.fd.utils.CommonUtil

/**
 * A screen's title bar: the menu (back) icon, the title, and an image button at the end that shows
 * when set.
 */
class UISearchBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val menu = ImageView(context).apply { setImageResource(R.drawable.icon_back) }
    private val titleView = TextView(context).apply {
        setTextColor(CommonUtil.getColor(R.color.color_222222))
        textSize = 17f
        gravity = Gravity.CENTER
    }
    private val rightImage = ImageView(context).apply { visibility = INVISIBLE }

    init {
        gravity = Gravity.CENTER_VERTICAL
        val size = CommonUtil.dip2px(context, 44f)
        addView(menu, LayoutParams(size, size))
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightImage, LayoutParams(size, size))
        listOf(menu, rightImage).forEach { it.scaleType = ImageView.ScaleType.CENTER }
    }

    var title: String
        get() = titleView.text.toString()
        set(value) {
            titleView.text = value
        }

    @JvmName("setTitleText")
    fun setTitle(title: String) {
        this.title = title
    }

    fun setMenuClickListener(onClick: () -> Unit) = menu.setOnClickListener { onClick() }

    fun setRightImageResourceId(resId: Int, visible: Boolean, onClick: () -> Unit) {
        rightImage.setImageResource(resId)
        rightImage.visibility = if (visible) VISIBLE else INVISIBLE
        rightImage.setOnClickListener { onClick() }
    }
}
