/*
 * Subclasses supply the row layout, the row view model and the page request; this class owns the
 * adapter and the page counter. setup must run before loadData, since pages are added to
 * pageAdapter, which stays null until then. loading and error are set around each request, hasMore
 * follows the server, and the binding adapter connects the refresh layout's load-more to loadData.
 */
package com.prirevik.fd.module.goods.vm

import android.app.Application
import androidx.databinding.BindingAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.prirevik.fd.base.adapter.GoodsRecyclerViewAdapter
import com.prirevik.fd.base.vm.BaseMvvmVm
import com.prirevik.fd.base.vm.BaseRecyclerViewVM
import com.prirevik.fd.bean.BaseResponse
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.GoodsPageData
import com.prirevik.fd.bean.RecyclerViewVHMapModel
import com.prirevik.fd.coroutine.request
import com.prirevik.fd.extensions.sparseOf
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * A screen listing goods page by page from the shop server: each loadData adds the next page, until
 * a page says there are no more. tips holds the rules text the pages carry.
 */
abstract class GoodsPageVM<M : Goods>(application: Application) : BaseMvvmVm(application) {
    val tips = MutableLiveData<String>()
    /**
     * Starts true, so load-more is allowed before any page has arrived.
     */
    val hasMore = MutableLiveData(true)
    val loadMoreListener = OnLoadMoreListener { loadData() }

    protected var pageAdapter: GoodsRecyclerViewAdapter<M>? = null
    /**
     * The next page to ask for, counted from 1; it only grows, and only on success.
     */
    private var page = 1

    protected abstract val rowLayoutId: Int

    protected abstract fun newRow(): BaseRecyclerViewVM<M>

    protected abstract suspend fun requestPage(page: Int, pageSize: Int): BaseResponse<GoodsPageData<M>>

    override fun setup(lifecycle: Lifecycle) {
        val sizeProvider = ViewPreloadSizeProvider<M>()
        // Each row view model gets the size provider before its view holder registers its bind view.
        val row = RecyclerViewVHMapModel(rowLayoutId) { newRow().also { it.preLoadSizeProvider = sizeProvider } }
        // Every row uses view type 0.
        pageAdapter = GoodsRecyclerViewAdapter(sparseOf(0 to row), sizeProvider, screenReferrer ?: "", uri, lifecycle)
    }

    override fun loadData() {
        loading.value = true
        request(viewModelScope, {
            // A page without rules keeps the tips already shown.
            it.data.rules?.let { rules -> tips.value = rules }
            // Appended, never replaced: nothing resets the list, so page 3 follows pages 1 and 2.
            pageAdapter?.addData(it.data.goods_list)
            hasMore.value = it.data.has_more
            // Advanced only on success, so after a failure the next loadData asks for the same
            // page: with pages 1 and 2 loaded and page 3 failing, page stays 3.
            page++
            error.value = false
            loading.value = false
        }, {
            error.value = true
            loading.value = false
        }) { requestPage(page, PAGE_SIZE) }
    }

    companion object {
        const val PAGE_SIZE = 10

        /**
         * A page layout's app:onLoadMoreListener and app:noMoreData, on its refresh layout.
         */
        @JvmStatic
        @BindingAdapter("onLoadMoreListener", "noMoreData")
        fun bindLoadMore(layout: SmartRefreshLayout, listener: OnLoadMoreListener, noMoreData: Boolean) {
            layout.setOnLoadMoreListener(listener)
            // noMoreData true puts the layout into its no-more-data state.
            layout.setNoMoreData(noMoreData)
        }
    }
}
