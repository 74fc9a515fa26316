/*
 * Opens MainActivity, whose main container holds HomeSortFragmentV2, and checks the best-selling
 * section fed by the stub server's categories. openHome waits until there is one tab per seeded
 * category. tabTitles reads titles from the binding kept in each tab's custom view tag, and texts
 * gathers every TextView string under a view. The tests cover tab titles and goods, the click
 * tracked when a tab is selected, keeping the pager adapter when the same categories come back,
 * hiding the tab bar for a single category, and dropping the flash-sale tab when its countdown
 * ends.
 */
package com.prirevik.fd.kotlin.module.home.v4

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prirevik.fd.R
import com.prirevik.fd.ShopServerRule
import com.prirevik.fd.bean.BestSellingCategory
import com.prirevik.fd.bean.BestSellingCategoryList
import com.prirevik.fd.databinding.ItemCommonProductsTabLayoutAdapterBinding
import com.prirevik.fd.idleUntil
import com.prirevik.fd.module.main.MainActivity
import com.prirevik.stubs.analytics.AnalyticsLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HomeBestSellingTabCategoryHelperV1Test {
    @get:Rule
    val shop = ShopServerRule()
    /**
     * A getter, so each read goes to the current rule's server state.
     */
    private val seeded get() = shop.server.state.bestSelling

    @Test
    fun mainActivityShowsATabPerCategoryWithItsGoodsAndTracksTheSelectedTab() {
        val home = openHome()
        assertEquals(seeded.map { it.name }, tabTitles(home))
        assertEquals(View.VISIBLE, home.bestSelling.tabContainer.visibility)
        // Goods fill the pager pages later than the tabs appear, so the test waits until every
        // goods name of the first category is on screen.
        idleUntil("the first category's goods") { texts(home.bestSelling.vpContent).containsAll(seeded[0].goods.map { it.name }) }

        // Clears the log so that only the click from this selection is matched.
        ShadowLog.clear()
        home.bestSelling.tabContainer.getTabAt(2)!!.select()
        assertEquals(2, home.bestSelling.vpContent.currentItem)
        // Selecting tab 2 moves the pager to page 2 and logs a common_click carrying that
        // category's route_sn.
        assertTrue(ShadowLog.getLogsForTag(AnalyticsLog.TAG).any { "common_click" in it.msg && seeded[2].route_sn in it.msg })
    }

    @Test
    fun theSameCategoriesAgainKeepThePagesAndOneCategoryHidesTheTabBar() {
        val home = openHome()
        val pager = home.bestSelling.vpContent
        val pages = pager.adapter
        @Suppress("UNCHECKED_CAST")
        val shown = pager.tag as List<BestSellingCategory>
        // The same categories in reversed order keep the existing adapter instance.
        home.bestSellingHelper.convertData(BestSellingCategoryList(shown.reversed()))
        assertSame(pages, pager.adapter)

        // A list with a different set of categories gets a new adapter. With one category, there
        // is one page and the tab bar is hidden.
        home.bestSellingHelper.convertData(BestSellingCategoryList(shown.take(1)))
        assertNotSame(pages, pager.adapter)
        assertEquals(1, pager.adapter!!.count)
        assertEquals(View.GONE, home.bestSelling.tabContainer.visibility)
    }

    @Test
    fun theCountdownEndRemovesTheFlashSaleTabOnlyAndTheRebuiltTabsTrackOnce() {
        val home = openHome()
        home.bestSellingHelper.countDownEndAndRemoveSaleTab()
        // Only categories with is_flash_sale == 1 go, and the helper's own list must match the
        // remaining tabs in order.
        val others = seeded.filter { it.is_flash_sale != 1 }
        assertEquals(others.map { it.name }, tabTitles(home))
        assertEquals(others.map { it.route_sn }, home.bestSellingHelper.bestSellingDataList.map { it.route_sn })
        val saleGoods = seeded.filter { it.is_flash_sale == 1 }.flatMap { it.goods }.map { it.name }
        idleUntil("the flash-sale page to go") { texts(home.bestSelling.vpContent).none { it in saleGoods } }

        ShadowLog.clear()
        home.bestSelling.tabContainer.getTabAt(1)!!.select()
        // Exactly one click line: the rebuilt tabs must not log a selection twice.
        assertEquals(1, ShadowLog.getLogsForTag(AnalyticsLog.TAG).count { "common_click" in it.msg && others[1].route_sn in it.msg })
    }

    private fun openHome(): HomeSortFragmentV2 {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = activity.supportFragmentManager.findFragmentById(R.id.mainContainer) as HomeSortFragmentV2
        idleUntil("the categories") { home.bestSelling.tabContainer.tabCount == seeded.size }
        return home
    }

    private fun tabTitles(home: HomeSortFragmentV2) = (0 until home.bestSelling.tabContainer.tabCount).map {
        (home.bestSelling.tabContainer.getTabAt(it)!!.customView!!.tag as ItemCommonProductsTabLayoutAdapterBinding).tvTitle.text.toString()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
