/*
 * Builds and maintains the pager of best-selling category tabs inside a home fragment. Data enters
 * through convertData and goes to buildTabs, which skips the rebuild when the new list matches the
 * one cached in the ViewPager tag. Otherwise it recreates the adapter of TabBestSellingFragmentV1
 * pages, the custom tab views and the impression tracking. Selecting a tab restyles it and, after
 * 500 ms, runs handleStickTopView, which passes the stuck-at-top state to the child pages.
 * tabCategoryList and bestSellingDataList are shared state and stay in the same order as the pager
 * pages.
 */
package com.prirevik.fd.kotlin.module.home.v4

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.common.manager.DispatcherManager
import com.prirevik.common.util.Utils
import com.prirevik.fd.R
import com.prirevik.fd.bean.BestSellingCategory
import com.prirevik.fd.bean.BestSellingCategoryList
import com.prirevik.fd.bean.HomeConvertBestSellingData
import com.prirevik.fd.databinding.ItemCommonProductsTabLayoutAdapterBinding
import com.prirevik.fd.databinding.ItemHomeTabBestSellingBinding
import com.prirevik.fd.extensions.forEachWithIndex
import com.prirevik.fd.extensions.setTypeface
import com.prirevik.fd.kotlin.module.home.HomeTrackManager
import com.prirevik.fd.module.main.MainActivity
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.RecyclerViewItemShowUtils
import com.google.android.material.tabs.TabLayout

/**
 * Class Description: 首页热销分类 tab 的帮助类
 */
class HomeBestSellingTabCategoryHelperV1(private val mFragment: Fragment,
                                         private val mBinding: ItemHomeTabBestSellingBinding,
                                         val mRecyclerViewItemShowUtils: RecyclerViewItemShowUtils,
                                         var mPageCode: String = "homepage") {
    /**
     * 触顶吸顶相关
     */
    private var isStickedView: Boolean = false
    @Suppress("PropertyName")
    private var topStickTabbarHeight: Int = 0
    /**
     * Categories currently shown as tabs. Index i matches tab i, which is used for titles and
     * click tracking.
     */
    private val tabCategoryList = arrayListOf<BestSellingCategory>()
    /**
     * One entry per pager page. The adapter factory finds a page's position with indexOf on this
     * list.
     */
    internal val bestSellingDataList = arrayListOf<HomeConvertBestSellingData>()
    internal val mRecyclerViewPool by lazy { RecyclerView.RecycledViewPool() }

    init {
        initView()
    }

    private fun initView() {
        // Keeps two pages on each side of the current one alive.
        mBinding.vpContent.offscreenPageLimit = 2
        mBinding.root.postDelayed({
            if (mFragment.activity == null) return@postDelayed
        }, 300L)
    }

    /**
     * Null data rebuilds with the placeholder page. A BestSellingCategoryList passes on its
     * categories, and any other type is ignored. firstCompleteLayout = true skips the cache check
     * in buildTabs.
     */
    fun convertData(data: Any?, firstCompleteLayout: Boolean = false) {
        if (data == null) {
            buildTabs(null)
        } else if (data is BestSellingCategoryList) {
            buildTabs(data.categoryList, firstCompleteLayout)
        }
    }

    fun handleStickTopView() {
        try {
            var needUpdateScrollRange = true
            // Example: top = -12 marks the view stuck, clamps top to 0 and needs no range update.
            // top = 40 after being stuck unsticks and needs an update. top = 40 when not stuck
            // changes nothing.
            if (mBinding.root.top <= 0) {
                isStickedView = true
                mBinding.root.top = 0
                needUpdateScrollRange = false
            } else if (isStickedView) {
                isStickedView = false
            } else {
                needUpdateScrollRange = false
            }

            // Every child TabBestSellingFragmentV1 is notified and tracked, not just the visible
            // one.
            mFragment.childFragmentManager.fragments.forEach {
                if (it is TabBestSellingFragmentV1) {
                    it.handleOwnScrollEvent(isStickedView, needUpdateScrollRange, mBinding.vpContent)
                    it.track()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun countDownEndAndRemoveSaleTab() {
        // Removes only the first flash-sale entry and returns at once, so the loop never keeps
        // going over the changed list.
        for (index in tabCategoryList.indices) {
            if (tabCategoryList[index].is_flash_sale == 1) {
                tabCategoryList.removeAt(index)
                // A copy is passed because buildTabs clears tabCategoryList before refilling it,
                // which would empty the list it was given.
                buildTabs(tabCategoryList.toList(), false)
                return
            }
        }
    }

    /**
     * Build tabs
     */
    @Synchronized
    private fun buildTabs(dataList: List<BestSellingCategory>?, tabsCompleteLayout: Boolean = false) {
        //旧的数据和新的数据,判断是否需要更新导致重新布局
        //先执行判断逻辑
        val cachedData = mBinding.vpContent.tag
        // The cache check runs only for non-null data when no complete layout is forced and the
        // tag holds a list.
        if (null != dataList && !tabsCompleteLayout && cachedData is List<*>) {
            val cachedCategories: List<BestSellingCategory>? = cachedData
                    .takeIf { it.all { item -> item is BestSellingCategory } }
                    ?.mapNotNull { it as? BestSellingCategory }
            // Same size and containing every cached item counts as unchanged. For example, cached
            // [A, B] and new [B, A] give 2 == 2 and containsAll is true, so a pure reorder does
            // not rebuild.
            if (cachedCategories != null && dataList.size == cachedCategories.size && dataList.containsAll(cachedCategories)) {
                return
            }
        }
        // Stores the new list, or null, as the cache for the next comparison.
        mBinding.vpContent.tag = dataList
        val fragments = arrayListOf<HomeConvertBestSellingData>()
        if (dataList == null || dataList.isEmpty()) {
            // Null or empty data still gives the pager a single placeholder page with an empty
            // route_sn.
            fragments.add(HomeConvertBestSellingData("", true, false))
        } else {
            // One page per category in list order. A missing route_sn becomes "".
            dataList.forEachWithIndex { _, category ->
                fragments.add(HomeConvertBestSellingData(category.route_sn ?: ""))
            }
        }
        if (bestSellingDataList.isNotEmpty()) {
            bestSellingDataList.clear()
        }
        bestSellingDataList.addAll(fragments)

        // A new adapter is made on each rebuild. Its second lambda returns "" for every item.
        val mAdapter = AutoRefreshPagerAdapter<HomeConvertBestSellingData>(mFragment.childFragmentManager, { tab ->
            val route_sn = tab.route_sn
            val position = bestSellingDataList.indexOf(tab)
            return@AutoRefreshPagerAdapter TabBestSellingFragmentV1.newInstance(position, route_sn, mPageCode)
        }) { _ ->
            ""
        }
        mBinding.vpContent.adapter = mAdapter
        mAdapter.addAll(fragments)
        // With no categories, the tab bar is hidden and the category list is emptied.
        if (dataList == null || dataList.isEmpty()) {
            tabCategoryList.clear()
            mBinding.tabContainer.visibility = View.GONE
        } else {
            if (tabCategoryList.isNotEmpty()) {
                tabCategoryList.clear()
            }
            tabCategoryList.addAll(dataList)

            //只有一个分类时隐藏 tab 栏,多个分类时上报曝光
            mBinding.tabContainer.visibility = if (tabCategoryList.size <= 1) {
                View.GONE
            } else {
                // Impressions are reported only for more than one category and only when hosted in
                // MainActivity.
                if (mFragment.activity is MainActivity) {
                    HomeTrackManager.trackBestSellingCatListImpressionEvent((mFragment.activity as? MainActivity)?.screenReferrer
                            ?: "", (mFragment.activity as? MainActivity)?.uri()
                            ?: "", tabCategoryList)
                }
                View.VISIBLE
            }

            // Old listeners are cleared first so repeated rebuilds don't stack duplicate handlers.
            // setupWithViewPager then recreates the tabs from the new adapter.
            mBinding.tabContainer.clearOnTabSelectedListeners()
            mBinding.tabContainer.setupWithViewPager(mBinding.vpContent)
            mBinding.tabContainer.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    handleTabSelected(tab)
                }

                // Reverts the tab to the medium font and hides its indicator, but only when its
                // custom view carries the tab binding.
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    if (tab == null) {
                        return
                    }
                    val customView = tab.customView ?: return
                    val tagData = customView.tag
                    if (tagData != null && tagData is ItemCommonProductsTabLayoutAdapterBinding) {
                        val tabAdapterBinding = tagData
                        tabAdapterBinding.tvTitle.setTypeface(CommonUtil.getText(R.string.text_font_din_medium))
                        tabAdapterBinding.vIndicate.visibility = View.GONE
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    handleTabSelected(tab)
                }
            })
            val tabCount = mBinding.tabContainer.tabCount
            if (tabCount > 0) {
                // The tab count follows the page count, which equals tabCategoryList.size here, so
                // tabCategoryList[i] is in range.
                for (i in 0 until tabCount) {
                    val tab = mBinding.tabContainer.getTabAt(i) ?: continue
                    //为每一个 tab 设置自定义视图
                    val tabAdapterBinding = DataBindingUtil.inflate<ItemCommonProductsTabLayoutAdapterBinding>(mFragment.layoutInflater, R.layout.item_common_products_tab_layout_adapter, null, false)
                    tabAdapterBinding.tvTitle.text = tabCategoryList[i].name ?: ""

                    // The first styling uses the arial and arialbd font resources. The select and
                    // unselect handlers later switch to the DIN ones.
                    tabAdapterBinding.tvTitle.setTypeface(CommonUtil.getText(if (tab.isSelected) R.string.text_font_arialbd else R.string.text_font_arial))
                    tabAdapterBinding.tvTitle.isSelected = tab.isSelected

                    tabAdapterBinding.vIndicate.visibility = if (tab.isSelected) View.VISIBLE else View.GONE

                    // Clicking the custom view changes the pager page, and the TabLayout, which is
                    // linked to the pager, then selects the matching tab.
                    tabAdapterBinding.root.setOnClickListener {
                        mBinding.vpContent.setCurrentItem(i)
                    }

                    tab.customView = tabAdapterBinding.root
                    val customView = tab.customView ?: continue
                    (customView.parent as View).setPadding(0, 0, 0, 0)
                    // The binding is kept in the tag so the selection handlers can restyle this
                    // tab later.
                    customView.tag = tabAdapterBinding
                }
            }
            //手动选中第一个
            mBinding.tabContainer.getTabAt(0)?.select()
            // In right-to-left layouts, the bar is scrolled fully right without animation after
            // layout so the first tab is visible.
            if (CommonUtil.isRtl(Utils.getApp())) {
                mBinding.tabContainer.post {
                    mBinding.tabContainer.isSmoothScrollingEnabled = false
                    mBinding.tabContainer.fullScroll(View.FOCUS_RIGHT)
                    mBinding.tabContainer.isSmoothScrollingEnabled = true
                }
            }
        }
    }

    /**
     * The sticky-state refresh is scheduled 500 ms later even when tab is null.
     */
    private fun handleTabSelected(tab: TabLayout.Tab?) {
        DispatcherManager.get().postToMainThread({
            handleStickTopView()
        }, 500L)
        if (tab == null) {
            return
        }
        val customView = tab.customView ?: return
        val tagData = customView.tag
        if (tagData != null) {
            if (tagData is ItemCommonProductsTabLayoutAdapterBinding) {
                val tabAdapterBinding = tagData
                // The selected tab gets the bold font and a visible indicator.
                tabAdapterBinding.tvTitle.setTypeface(CommonUtil.getText(R.string.text_font_din_bold))
                tabAdapterBinding.vIndicate.visibility = View.VISIBLE
            }
            val clickedActivity = mFragment.activity
            if (clickedActivity is MainActivity) {
                // The click is tracked only for HomeSortFragmentV2 inside MainActivity.
                // tab.position indexes tabCategoryList, and an index error is caught and printed.
                if (mFragment is HomeSortFragmentV2) {
                    //位置是依照顺序进行排列的
                    try {
                        HomeTrackManager.trackBestSellingCatSelectedClickEvent(clickedActivity.screenReferrer, clickedActivity.uri(), tabCategoryList[tab.position].route_sn
                                ?: "")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
