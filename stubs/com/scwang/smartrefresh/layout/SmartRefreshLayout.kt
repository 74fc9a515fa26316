// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): the 1.x class name the
// app uses, handing on to the served io.github.scwang90 refresh-layout-kernel.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

open class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.scwang.smart.refresh.layout.SmartRefreshLayout(context, attrs) {

    // 1.x answered with the layout itself.
    override fun setOnLoadMoreListener(listener: OnLoadMoreListener?): SmartRefreshLayout {
        // The listener is the kernel's type, not 1.x's
        // com.scwang.smartrefresh.layout.listener.OnLoadMoreListener.
        super.setOnLoadMoreListener(listener)
        return this
    }
}
