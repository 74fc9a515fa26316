/*
 * A load-more footer for SmartRefreshLayout that holds only a centred spinner; the layout drives
 * it through the RefreshFooter calls.
 */
package com.prirevik.fd.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * The plain load-more footer: a spinner.
 */
class FDRefreshFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SimpleComponent(context, attrs, 0), RefreshFooter {
    private val spinner = ProgressBar(context)

    init {
        addView(spinner, RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })
    }

    /**
     * When there is no more data, the spinner is gone and the footer shows nothing; returning true
     * reports that the footer handles this state.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        spinner.visibility = if (noMoreData) GONE else VISIBLE
        return true
    }
}
