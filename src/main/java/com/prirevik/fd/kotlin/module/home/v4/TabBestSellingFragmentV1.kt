/*
 * Shows one category's goods in a vertical list, filled by one request per load; success replaces
 * every row, and failure swaps in an error layout whose tap calls doTransaction again. The parent
 * pager drives the rest from outside: handleOwnScrollEvent hands scrolling between the outer page
 * and this list, and track reports impressions. Its arguments come only from newInstance and are
 * read lazily from the bundle.
 */
package com.prirevik.fd.kotlin.module.home.v4

import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.QuickAdp
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.base.ui.BaseFragment
import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.CommonImpressionItem
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.coroutine.request
import com.prirevik.fd.databinding.FragmentTabBestSellingV1Binding
import com.prirevik.fd.databinding.ItemHomeBestSellingGoodsBinding
import com.prirevik.fd.module.main.MainActivity
import com.prirevik.fd.utils.ClickEvent
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.NODataUtil
import com.prirevik.fd.utils.TrackerUtils

/**
 * One page of the home best-selling pager: the goods of the category route_sn (all best sellers for
 * an empty one), with an error layout that loads again on a tap.
 */
class TabBestSellingFragmentV1 : BaseFragment<FragmentTabBestSellingV1Binding>() {
    /**
     * This page's index in the pager, compared with the pager's current item and sent as the
     * impression type.
     */
    private val position by lazy { requireArguments().getInt(POSITION) }
    private val routeSn by lazy { requireArguments().getString(ROUTE_SN, "") }
    private val pageCode by lazy { requireArguments().getString(PAGE_CODE, "") }
    private val goods = arrayListOf<Goods>()
    /**
     * Positions already reported; it lasts as long as the fragment, so a position is reported once
     * even after scrolling back, and a reload does not reset it.
     */
    private val trackedPositions = hashSetOf<Int>()
    private lateinit var goodsAdapter: QuickAdp<Goods, ItemHomeBestSellingGoodsBinding>

    override fun getLayoutResId() = R.layout.fragment_tab_best_selling_v1

    override fun initView() {
        goodsAdapter = QuickAdp(requireContext(), R.layout.item_home_best_selling_goods) { binding, _, item, _ ->
            binding.tvName.text = item?.name
            binding.tvPrice.text = CommonUtil.formatDollarRule(item?.shop_price)
        }
        mBinding.rvGoods.layoutManager = LinearLayoutManager(context)
        // The pages share one pool of rows.
        (parentFragment as? HomeSortFragmentV2)?.let { mBinding.rvGoods.setRecycledViewPool(it.bestSellingHelper.mRecyclerViewPool) }
        mBinding.rvGoods.adapter = goodsAdapter
    }

    override fun doTransaction() {
        request(viewLifecycleOwner.lifecycleScope, {
            // Clears an error layout left by an earlier failed load before the rows show.
            NODataUtil.dismiss(mBinding.rvGoods)
            // track indexes into goods by position, so it is refilled in place to match the
            // adapter.
            goods.clear()
            goods.addAll(it.data)
            goodsAdapter.updateData(goods)
        }, {
            // A tap runs the whole load again through this same doTransaction.
            NODataUtil.show(mBinding.rvGoods, R.layout.layout_home_best_selling_empty_error, object : ClickEvent {
                override fun onNoDataClick() = doTransaction()
            })
        }) { KApi.instance.netPageService.getBestSellingGoods(routeSn) }
    }

    /**
     * The shown page's list takes the scrolls only while the tab bar sticks to the top; when the bar
     * leaves the top, the lists go back to their first rows so that the page scrolls on as one.
     */
    fun handleOwnScrollEvent(isSticked: Boolean, needUpdateScrollRange: Boolean, pager: ViewPager) {
        // The pager may call this for pages whose view is gone, where mBinding cannot be used.
        if (view == null) return
        // Example: with the bar stuck and page 2 shown, only page 2's list scrolls itself; with
        // the bar not stuck, every list is turned off.
        mBinding.rvGoods.isNestedScrollingEnabled = isSticked && pager.currentItem == position
        if (needUpdateScrollRange) mBinding.rvGoods.scrollToPosition(0)
    }

    /**
     * Reports the goods of the shown page that came into view and were not reported before.
     */
    fun track() {
        // A page that is not resumed reports nothing.
        if (!isResumed) return
        val manager = mBinding.rvGoods.layoutManager as LinearLayoutManager
        val first = manager.findFirstVisibleItemPosition()
        // The first position is -1 (NO_POSITION) while no row is visible, for example before the
        // data arrives.
        if (first < 0) return
        // add returns false for a position already in the set, so the filter keeps only new
        // positions and records them in one pass; with rows 0 to 3 reported and rows 2 to 5
        // visible it keeps 4 and 5.
        val shown = (first..manager.findLastVisibleItemPosition()).filter { trackedPositions.add(it) }
        if (shown.isEmpty()) return
        val main = activity as? MainActivity
        // The category route_sn serves as the impression list name and this page's index as each
        // item's type.
        TrackerUtils.commonImpression(AppCommon(pageCode, main?.screenReferrer, main?.uri()), pageCode, routeSn,
            shown.map { CommonImpressionItem(name = "${goods[it].goods_id}", position = "$it", listName = routeSn, type = "$position") })
    }

    companion object {
        private const val POSITION = "position"
        private const val ROUTE_SN = "route_sn"
        private const val PAGE_CODE = "pageCode"

        /**
         * The only place the arguments are set; a fragment made any other way fails when its lazy
         * fields call requireArguments.
         */
        fun newInstance(position: Int, routeSn: String, pageCode: String) = TabBestSellingFragmentV1().apply {
            arguments = bundleOf(POSITION to position, ROUTE_SN to routeSn, PAGE_CODE to pageCode)
        }
    }
}
