/*
 * Checks which analytics events GoodsDetailTrackerManager sends by reading the "Analytics" log
 * lines that ShadowLog captures. A known element such as CART gives a common click and a common
 * impression carrying the three page fields passed to the constructor. An unknown name gives
 * nothing, and trackNewClick logs goods_detail_click with the raw name.
 */
package com.prirevik.fd.kotlin.module.goodsdetail.v5.tracker

import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.CommonClick
import com.prirevik.fd.bean.CommonImpression
import com.prirevik.fd.bean.CommonImpressionItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GoodsDetailTrackerManagerTest {

    @Test
    fun aKnownElementIsTrackedWithThisPagesFieldsAndAnUnknownOneNot() {
        val tracker = GoodsDetailTrackerManager("goods_detail", "home", "goods/7")
        tracker.trackClick(GoodsDetailTrackerManager.CART)
        tracker.trackImpression(GoodsDetailTrackerManager.CART)
        tracker.trackClick("unknown")
        tracker.trackImpression("unknown")
        tracker.trackNewClick("size_guide")

        // The expected lines are built from the same beans through string templates, so the
        // comparison is on their toString output. Exactly three lines may appear, in call order.
        val page = AppCommon("goods_detail", "home", "goods/7")
        val click = CommonClick("cart", "", listUri = "detail_tabbar", listName = "detail_tabbar", buttonPos = "button")
        val impression = CommonImpression("detail_tabbar", "detail_tabbar", listOf(CommonImpressionItem("cart", type = "button")))
        assertEquals(
            listOf("common_click | $page | $click", "common_impression | $page | $impression", "goods_detail_click | size_guide"),
            ShadowLog.getLogsForTag("Analytics").map { it.msg }
        )
    }
}
