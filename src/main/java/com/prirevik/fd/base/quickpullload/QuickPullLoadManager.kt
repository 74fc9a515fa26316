/*
 * Connects a SmartRefreshLayout to a load function. A pull, or a call to refresh, runs load and
 * passes it a callback that finishes the layout's refresh.
 */
package com.prirevik.fd.base.quickpullload

import androidx.recyclerview.widget.RecyclerView
import com.prirevik.appdiff.AppDiffManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * A pull-to-refresh list: pulling down (or refresh) runs load, which calls done when it has answered.
 */
class QuickPullLoadManager(
    private val mRefreshLayout: SmartRefreshLayout,
    val mRecyclerView: RecyclerView?,
    private val load: (done: () -> Unit) -> Unit
) {
    init {
        // A null header from AppDiffManager leaves the layout's header unchanged.
        AppDiffManager.instance.getFDRefreshHeader(mRefreshLayout.context)?.let { mRefreshLayout.setRefreshHeader(it) }
        mRefreshLayout.setOnRefreshListener { refresh() }
    }

    fun setEnableLoadMore(enable: Boolean) {
        mRefreshLayout.setEnableLoadMore(enable)
    }

    /**
     * If load never calls done, the layout's refresh is never finished.
     */
    fun refresh() = load { mRefreshLayout.finishRefresh() }
}
