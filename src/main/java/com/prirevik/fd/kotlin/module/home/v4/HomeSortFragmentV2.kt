/*
 * Builds the home list as a RecyclerView of two fixed sections, a title view and the best-selling
 * binding, and leaves the tabs and pager to HomeBestSellingTabCategoryHelperV1. initView must run
 * before doTransaction, since the scroll listener and both request callbacks use
 * bestSellingHelper. Every scroll of the outer list asks the helper to update the sticky tab bar.
 */
package com.prirevik.fd.kotlin.module.home.v4

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.fd.R
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.base.ui.BaseFragment
import com.prirevik.fd.coroutine.request
import com.prirevik.fd.databinding.FragmentHomeSortV2Binding
import com.prirevik.fd.databinding.ItemHomeTabBestSellingBinding
import com.prirevik.fd.utils.RecyclerViewItemShowUtils

/**
 * The home page: a title over the best-selling section, whose category tabs stick to the top as the
 * page scrolls. Categories that fail to load leave one page of all best sellers.
 */
class HomeSortFragmentV2 : BaseFragment<FragmentHomeSortV2Binding>() {
    internal lateinit var bestSelling: ItemHomeTabBestSellingBinding
    /**
     * Internal so the pager's pages can reach its shared recycled view pool.
     */
    internal lateinit var bestSellingHelper: HomeBestSellingTabCategoryHelperV1

    override fun getLayoutResId() = R.layout.fragment_home_sort_v2

    override fun initView() {
        mBinding.rvHome.layoutManager = LinearLayoutManager(context)
        // Inflated with the list as parent but not attached, so its layout params suit the list
        // while the adapter places it.
        val title = layoutInflater.inflate(R.layout.item_home_best_selling_title, mBinding.rvHome, false)
        bestSelling = ItemHomeTabBestSellingBinding.inflate(layoutInflater, mBinding.rvHome, false)
        bestSellingHelper = HomeBestSellingTabCategoryHelperV1(this, bestSelling, RecyclerViewItemShowUtils())
        mBinding.rvHome.adapter = SectionAdapter(listOf(title, bestSelling.root))
        mBinding.rvHome.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = bestSellingHelper.handleStickTopView()
        })
    }

    override fun doTransaction() {
        // A failure passes null to the same convertData, which is how the single all-best-sellers
        // page is reached; the request runs in the view's lifecycle scope, so it stops when the
        // view goes.
        request(viewLifecycleOwner.lifecycleScope, { bestSellingHelper.convertData(it.data) }, { bestSellingHelper.convertData(null) }) {
            KApi.instance.netPageService.getBestSellingCategories()
        }
    }

    /** The page's sections, one fixed view each. */
    private class SectionAdapter(private val sections: List<View>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = sections.size

        /**
         * Each position is its own view type, so onCreateViewHolder can pick the fixed view by
         * viewType alone.
         */
        override fun getItemViewType(position: Int) = position

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(sections[viewType]) {}

        /**
         * Nothing to bind: each section is its own prebuilt view.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }
}
