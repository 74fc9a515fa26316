/*
 * A pull-to-refresh header for SmartRefreshLayout that shows a centred spinner and nothing else;
 * it takes no attributes, so it is made in code.
 */
package com.prirevik.fd.widget

import android.content.Context
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import com.scwang.smartrefresh.layout.api.RefreshHeader

/**
 * The plain pull-to-refresh header: a spinner.
 */
class FDRefreshHeader(context: Context) : SimpleComponent(context, null, 0), RefreshHeader {
    init {
        addView(ProgressBar(context), RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })
    }
}
