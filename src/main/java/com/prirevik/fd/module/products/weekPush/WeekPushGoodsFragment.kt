/*
 * Shows a paged list of goods for the week-push screen. doTransaction reads three strings from the
 * arguments, asks WeekPushViewModel for the first page and observes goodsPlistLiveData, which
 * appends each delivered page to the adapter. The refresh layout's load-more listener requests the
 * next page with the cursor saved in after. after and isLoadingMore are shared between that
 * listener and the observer.
 */
package com.prirevik.fd.module.products.weekPush

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.BaseRecyclerViewAdapter
import com.prirevik.fd.base.ui.BaseFragment
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.RecyclerViewVHMapModel
import com.prirevik.fd.databinding.FragmentWeekPushGoodsBinding
import com.prirevik.fd.extensions.sparseOf
import com.prirevik.fd.statistic.StatisticServices
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class WeekPushGoodsFragment : BaseFragment<FragmentWeekPushGoodsBinding>() {

    private lateinit var routerSn: String
    private lateinit var plistType: String
    private lateinit var weekNum: String
    private var recAdapterNew: BaseRecyclerViewAdapter<Goods>? = null
    /**
     * Paging cursor sent with each request: empty for the first page, then replaced by each
     * response's cursor, or "" when a response carries none.
     */
    private var after: String = ""
    /**
     * Set by the load-more listener; read by the observer to tell an empty load-more page (no more
     * data) from an empty first page.
     */
    private var isLoadingMore: Boolean = false

    private val mWeekPushViewModel: WeekPushViewModel by lazy {
        ViewModelProviders.of(this).get(WeekPushViewModel::class.java)
    }

    companion object {
        /**
         * Stores the values under the keys that doTransaction reads back, so a fragment built here
         * always has its lateinit fields set.
         */
        fun getInstance(
            routerSn: String,
            plistType: String,
            weekNum: String
        ): WeekPushGoodsFragment {
            val fragment = WeekPushGoodsFragment()
            val bundle = Bundle()
            bundle.putString("extra_bundle_0", routerSn)
            bundle.putString("extra_bundle_1", plistType)
            bundle.putString("extra_bundle_2", weekNum)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId() = R.layout.fragment_week_push_goods

    override fun doTransaction() {
        arguments?.let {
            // Missing keys fall back to "", but if arguments is null the lateinit fields stay
            // unset and the request below throws.
            routerSn = it.getString("extra_bundle_0", "")
            plistType = it.getString("extra_bundle_1", "")
            weekNum = it.getString("extra_bundle_2", "")
        }

        // The first request goes out with after still "", so it asks for the first page.
        mWeekPushViewModel.getNewRecommendPlist(routerSn, after, plistType, weekNum)
        addObserver()
        weekPushNewRecImpression()
    }

    override fun initView() {
        super.initView()
        initWeekPushGoodsAdapterNew()
        initRefreshLayout()
    }

    private fun addObserver() {
        mWeekPushViewModel.goodsPlistLiveData.observe(this, Observer {
            if (it != null) {
                // The cursor is saved before branching, so the next load-more continues from this
                // page whatever the branch does.
                after = it.productsList?.paging?.cursors?.after ?: ""
                if (it.productsList?.data?.isEmpty() == true) {
                    // An empty page while loading more means the list is exhausted
                    if (isLoadingMore) {
                        mBinding.weekPushRecRefreshLayout.setNoMoreData(true)
                        isLoadingMore = false
                    } else {
                        // An empty first page adds an empty list and leaves load-more enabled.
                        recAdapterNew?.addData(it.productsList?.data ?: ArrayList())
                    }
                } else {
                    // Ends the footer's loading state before the new goods are appended.
                    mBinding.weekPushRecRefreshLayout.finishLoadMore()
                    recAdapterNew?.addData(it.productsList?.data ?: ArrayList())
                }
            } else mBinding.weekPushRecRefreshLayout.finishLoadMore(false)
        })
    }

    /**
     * Registers one view type, key 0, mapping item_week_push_goods to weekPushGoodsItemFactory for
     * WeekPushGoodsAdapter.
     */
    private val initWeekPushGoodsAdapterNew: () -> Unit = {
        val array = sparseOf(
            (0 to
                    RecyclerViewVHMapModel(
                        R.layout.item_week_push_goods,
                        weekPushGoodsItemFactory
                    ))
        )
        recAdapterNew = WeekPushGoodsAdapter(array)
        mBinding.weekPushGoodsList.adapter = recAdapterNew
        mBinding.weekPushGoodsList.addItemDecoration(mWeekPushViewModel.itemDecoration)
    }

    private val initRefreshLayout: () -> SmartRefreshLayout = {
        mBinding.weekPushRecRefreshLayout.setEnableLoadMore(true)
        mBinding.weekPushRecRefreshLayout.setOnLoadMoreListener {
            isLoadingMore = true
            // Sends the cursor from the last response, so each load-more asks for the page after
            // it.
            mWeekPushViewModel.getNewRecommendPlist(routerSn, after, plistType, weekNum)
        }
    }

    private fun weekPushNewRecImpression() {
        // Logs the new-recommendation impression each time doTransaction runs.
        StatisticServices.instance.getWeekPushStaticsService()
            .personalImpressionEvent("newarrivals_newrecommendation", "newArrivals")
    }
}
