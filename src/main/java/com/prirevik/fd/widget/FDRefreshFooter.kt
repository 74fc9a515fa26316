package com.prirevik.fd.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.prirevik.fd.R
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * The plain load-more footer: a spinner, or a "no more" line once the list has ended.
 */
class FDRefreshFooter(context: Context, attrs: AttributeSet?) : SimpleComponent(context, attrs, 0), RefreshFooter {
    private val spinner = ProgressBar(context)
    private val noMore = TextView(context).apply { setText(R.string.app_no_more_data) }

    init {
        listOf(spinner, noMore).forEach {
            addView(it, RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { addRule(CENTER_IN_PARENT) })
        }
        setNoMoreData(false)
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        spinner.visibility = if (noMoreData) GONE else VISIBLE
        noMore.visibility = if (noMoreData) VISIBLE else GONE
        return true
    }
}
