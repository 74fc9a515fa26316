/*
 * Tests the buy-with-points list against the stub server. It covers the image height for each kind
 * of row, the tap into goods detail, the cart icon opening MainActivity on tab 2, and a failed
 * next page that keeps the goods already listed. Rows are read through view holders after running
 * the looper, so only laid-out positions can be reached.
 */
package com.prirevik.fd.module.rewards.buy

import android.os.Looper
import android.view.View
import com.prirevik.fd.R
import com.prirevik.fd.ShopServerRule
import com.prirevik.fd.idleUntil
import com.prirevik.fd.module.goodsdetail.GoodsDetailActivity
import com.prirevik.fd.module.main.MainActivity
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.KUIUtils
import com.prirevik.stubs.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BuyWithPointsActivityTest {
    @get:Rule
    val shop = ShopServerRule()

    private fun open() = Robolectric.buildActivity(BuyWithPointsActivity::class.java).setup().get()

    private val BuyWithPointsActivity.rows get() = mBinding.recyclerView.adapter!!.itemCount

    /**
     * Runs 100 ms of main-looper time first so that layout has created the holder; the position
     * must be laid out or the !! throws.
     */
    private fun BuyWithPointsActivity.image(position: Int): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return mBinding.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.itemGoodsImage)!!
    }

    @Test
    fun shoesGetTheirImageHeightATapOpensGoodsDetailAndTheCartOpensHomeTab2() {
        val activity = open()
        idleUntil { activity.rows == 10 }
        // Row 0 is not a shoe and gets the fixed height of 221 dp.
        assertEquals(CommonUtil.dip2px(activity, 221f), activity.image(0).layoutParams.height)
        // A shoe's height is half of what remains of the screen width after subtracting 15 dp
        // twice and 10 dp twice; for example, at density 1 and 360 px wide, (360 − 30 − 20) / 2 =
        // 155.
        val shoeHeight = (KUIUtils.screenW - CommonUtil.dip2px(activity, 15f) * 2 - CommonUtil.dip2px(activity, 10f) * 2) / 2
        assertEquals(shoeHeight, activity.image(1).layoutParams.height)

        (activity.image(1).parent as View).performClick()
        assertEquals(202, shadowOf(activity).nextStartedActivity.getIntExtra(GoodsDetailActivity.VIRTUAL_GOODS_ID, 0))

        activity.mBinding.titleBar.rightImage.performClick()
        val home = shadowOf(activity).nextStartedActivity
        // The cart intent is replayed into a fresh MainActivity to read which tab it selects.
        assertEquals(2, Robolectric.buildActivity(MainActivity::class.java, home).setup().get().tabIndex)
    }

    @Test
    fun aFailedNextPageKeepsTheListedGoodsWithoutTheErrorLayout() {
        val activity = open()
        idleUntil { activity.rows == 10 }
        shop.server.handlers["/points/goods"] = { ShopServer.Reply(0, "Server busy") }
        activity.mBinding.refreshLayout.autoLoadMore()
        // Waits on the view model's error flag rather than on a row count, because a failed next
        // page leaves the count at 10.
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); activity.mBinding.vm!!.error.value == true }
        assertEquals(10, activity.rows)
        // A failure after data is shown must not put up the error layout, unlike a failed first
        // load.
        assertNull(activity.mBinding.refreshLayout.getTag(R.id.no_data_view))
    }
}
