/*
 * Tests the week-push goods fragment and its view model against the seeded newRecommend list. It
 * covers a first page of 6, a second page by cursor bringing the total to 10, a failed page and an
 * empty page ending the load, and the banner flag following the reply. The fragment is hosted in a
 * fresh MainActivity's mainContainer. Every load-more first waits for the refresh footer to return
 * to None and then asserts that autoLoadMore started.
 */
package com.prirevik.fd.module.products.weekPush

import android.os.Looper
import androidx.lifecycle.ViewModelProviders
import com.prirevik.fd.R
import com.prirevik.fd.ShopServerRule
import com.prirevik.fd.idleUntil
import com.prirevik.fd.module.main.MainActivity
import com.prirevik.stubs.server.ShopServer
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WeekPushGoodsFragmentTest {
    @get:Rule
    val shop = ShopServerRule()
    /**
     * The server's seeded list for the key the fragment is opened with; its goods give the
     * expected order of names and its banner drives the flag test.
     */
    private val seeded get() = shop.server.state.goodsLists.getValue("newRecommend")

    @Test
    fun showsTheFirstPageAndLoadMoreAppendsTheNextByCursor() {
        val fragment = show()
        idleUntil { names(fragment).size == 6 }
        loadMore(fragment)
        idleUntil { names(fragment).size == 10 }
        assertEquals(seeded.goods.map { it.name }, names(fragment))
    }

    @Test
    fun anEmptyPageEndsLoadingAndAFailedPageStopsTheSpinner() {
        val fragment = show()
        val layout = fragment.mBinding.weekPushRecRefreshLayout
        idleUntil { names(fragment).size == 6 }
        val handlers = shop.server.handlers
        val plist = handlers.getValue("/products/activityPlist")
        // While this handler fails, the load must end without adding rows. The real handler is
        // then restored, and the retry still brings the remaining 4, for 6 + 4 = 10.
        handlers["/products/activityPlist"] = { ShopServer.Reply(0, "Busy") }
        loadMore(fragment)
        idle(fragment)
        handlers["/products/activityPlist"] = plist
        loadMore(fragment)
        idleUntil { names(fragment).size == 10 }
        // A third load gets an empty page: the count stays at 10 and the layout refuses any
        // further auto load-more.
        loadMore(fragment)
        idle(fragment)
        assertEquals(10, names(fragment).size)
        assertFalse(layout.autoLoadMore())
    }

    @Test
    fun getCategorySetsTheBannerFlagFromTheReply() {
        // ViewModelProviders.of with the fragment returns the fragment's own view model, the same
        // one its views use.
        val vm = ViewModelProviders.of(show()).get(WeekPushViewModel::class.java)
        vm.getCategory()
        idleUntil { vm.categoryLiveData.value != null }
        assertTrue(vm.isShowTopBanner.value!!)
        // Emptying the seeded banner makes the next reply carry none, so the flag must turn false.
        seeded.banner = listOf()
        val before = vm.categoryLiveData.value
        vm.getCategory()
        // Compared by identity, because the new reply may be equal to the old one; this waits for
        // the second reply to be posted.
        idleUntil { vm.categoryLiveData.value !== before }
        assertFalse(vm.isShowTopBanner.value!!)
    }

    /**
     * commitNow adds the fragment synchronously, so its binding exists as soon as show returns.
     */
    private fun show() = WeekPushGoodsFragment.getInstance("", "newRecommend", "").also {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(R.id.mainContainer, it).commitNow()
    }

    /** Waits until the footer has closed, after the page or the failure came in. */
    private fun idle(fragment: WeekPushGoodsFragment) =
        idleUntil { advance(100); fragment.mBinding.weekPushRecRefreshLayout.state == RefreshState.None }

    private fun loadMore(fragment: WeekPushGoodsFragment) {
        idle(fragment)
        assertTrue(fragment.mBinding.weekPushRecRefreshLayout.autoLoadMore())
        advance(1000)
    }

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun names(fragment: WeekPushGoodsFragment) =
        (fragment.mBinding.weekPushGoodsList.adapter as WeekPushGoodsAdapter).data.map { it.name }
}
