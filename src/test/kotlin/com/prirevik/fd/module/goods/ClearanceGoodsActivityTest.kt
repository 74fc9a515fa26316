/*
 * Checks the clearance goods list end to end against the seeded server that ShopServerRule
 * provides. It covers the first page, load-more paging, the tap into goods detail with its
 * analytics lines, the rules dialog, and the error layout after a failed first load. Each test
 * opens a fresh activity and waits for the adapter count. Rows are reached by scrolling them into
 * view, because the RecyclerView only holds view holders for laid-out positions.
 */
package com.prirevik.fd.module.goods

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.prirevik.fd.R
import com.prirevik.fd.ShopServerRule
import com.prirevik.fd.idleUntil
import com.prirevik.fd.module.goodsdetail.GoodsDetailActivity
import com.prirevik.stubs.analytics.AnalyticsLog
import com.prirevik.stubs.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ClearanceGoodsActivityTest {
    @get:Rule
    val shop = ShopServerRule()
    /**
     * The server path that serves the list's pages; the failure test swaps out its handler and
     * later puts the original back.
     */
    private val path = "/points/clearance/goods"

    private fun open() = Robolectric.buildActivity(ClearanceGoodsActivity::class.java).setup().get()

    /**
     * Counts adapter items, not attached views, so rows that are off screen are included.
     */
    private val ClearanceGoodsActivity.rows get() = mBinding.recyclerView.adapter!!.itemCount

    /**
     * Scrolls first and runs 100 ms of main-looper time so that layout creates a holder for the
     * position; without this, an off-screen row gives null and the !! throws.
     */
    private fun ClearanceGoodsActivity.row(position: Int): View {
        mBinding.recyclerView.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return mBinding.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun listsTheGoodsATapTracksAndOpensGoodsDetailAndLoadMoreAddsTheNextPage() {
        val activity = open()
        // The first page holds 10 goods; load-more adds 2 more, giving the 12 checked below.
        idleUntil { activity.rows == 10 }
        assertEquals("US$5.00 + 100 Points", activity.row(0).findViewById<TextView>(R.id.shopPrice)!!.text.toString())

        activity.mBinding.refreshLayout.autoLoadMore()
        // The looper is advanced each time the condition is checked, so the delayed main-thread
        // work behind load-more gets to run before the count is read.
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); activity.rows == 12 }
        assertEquals("Slip-on Loafers", activity.row(11).findViewById<TextView>(R.id.goodsName)!!.text.toString())

        // The tap opens goods detail with the row's picture as the shared element, so it comes last.
        activity.row(0).performClick()
        // Goods 101 is the first row, so the started intent must carry 101 under VIRTUAL_GOODS_ID.
        assertEquals(101, shadowOf(activity).nextStartedActivity.getIntExtra(GoodsDetailActivity.VIRTUAL_GOODS_ID, 0))
        // The analytics stub writes each event as one log line under its tag, so the events are
        // read back from ShadowLog; the impression uses the field name goods_id and the click uses
        // goodsId.
        val events = ShadowLog.getLogsForTag(AnalyticsLog.TAG).map { it.msg }
        assertTrue(events.any { it.startsWith("goods_impression") && "goods_id=101" in it })
        assertTrue(events.any { it.startsWith("goods_click") && "goodsId=101" in it })
    }

    @Test
    fun theRulesIconShowsTheServersRulesText() {
        val activity = open()
        idleUntil { activity.rows == 10 }
        activity.mBinding.titleBar.rightImage.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The rules icon commits a dialog fragment tagged ClearanceGoodsDialog; idling the looper
        // first lets the transaction run so the lookup finds it.
        val dialog = activity.supportFragmentManager.findFragmentByTag("ClearanceGoodsDialog") as DialogFragment
        val text = dialog.requireView().findViewById<TextView>(R.id.ruleContent)!!.text.toString()
        assertEquals(shop.server.state.clearanceRules, text)
    }

    @Test
    fun aFailedFirstLoadShowsTheErrorLayoutWhoseTapLoadsAgain() {
        // The working handler is kept so it can be restored before the retry tap.
        val pages = shop.server.handlers.getValue(path)
        shop.server.handlers[path] = { ShopServer.Reply(0, "Server busy") }
        val activity = open()
        // The error layout is reached through the refresh layout's tag under R.id.no_data_view; a
        // non-null tag means the layout has been put up.
        idleUntil { activity.mBinding.refreshLayout.getTag(R.id.no_data_view) != null }
        val errorView = activity.mBinding.refreshLayout.getTag(R.id.no_data_view) as View
        assertTrue(errorView.isShown)

        shop.server.handlers[path] = pages
        errorView.performClick()
        idleUntil { activity.rows == 10 }
        // After the retry succeeds, the tag is cleared and the error view is detached from its
        // parent.
        assertNull(activity.mBinding.refreshLayout.getTag(R.id.no_data_view))
        assertEquals(null, errorView.parent)
    }
}
