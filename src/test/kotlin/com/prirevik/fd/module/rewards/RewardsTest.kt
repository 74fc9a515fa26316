/*
 * Checks the points flows against the stub server. CouponExchangeHelper's exchange must succeed
 * while the points last. A missing exchange endpoint must neither call back nor reach RxJava's
 * global error handler. getRewardsPageInfo must send the device time zone and the current epoch
 * seconds. Because the helper reports through a callback, exchange turns each call into a Boolean
 * by waiting until the callback has set it.
 */
package com.prirevik.fd.module.rewards

import com.prirevik.fd.ShopServerRule
import com.prirevik.fd.idleUntil
import com.prirevik.fd.bean.RewardsPageInfo
import com.prirevik.fd.coroutine.request
import kotlinx.coroutines.MainScope
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class RewardsTest {
    @get:Rule
    val shop = ShopServerRule()
    private val server get() = shop.server

    @Test
    fun pointsExchangeCouponBuysUntilThePointsRunOut() {
        val coupon = server.state.coupons.first()
        // The user gets exactly one coupon's price in points: the first exchange spends them down
        // to 0, so the second must be refused.
        server.user.points = coupon.points
        assertEquals(true, exchange(coupon.id))
        assertEquals(false, exchange(coupon.id))
        assertEquals(0, server.user.points)
    }

    @Test
    fun aFailedExchangeCallsNothingBackAndRaisesNothing() {
        val errors = mutableListOf<Throwable>()
        // Any error that leaves the Rx chain unhandled lands in this list; the finally block
        // resets the plugins so the handler cannot leak into other tests.
        RxJavaPlugins.setErrorHandler { errors += it }
        server.handlers.remove("/points/exchange")
        var called = false
        try {
            CouponExchangeHelper.instance.pointsExchangeCoupon(server.state.coupons.first().id) { called = true }
            // Waits up to 2 seconds for an error to escape; if none does, the deadline ends the
            // wait.
            val deadline = System.currentTimeMillis() + 2000
            idleUntil { errors.isNotEmpty() || System.currentTimeMillis() > deadline }
        } finally {
            RxJavaPlugins.reset()
        }
        assertEquals(listOf<Throwable>(), errors)
        assertFalse(called)
    }

    @Test
    fun getRewardsPageInfoSendsTheTimeZoneAndEpochSeconds() {
        var info: RewardsPageInfo? = null
        request(MainScope(), { info = it.data }, request = { getRewardsPageInfo() })
        idleUntil { info != null }
        assertEquals(TimeZone.getDefault().id, server.user.timeZone)
        // The sent time is in seconds, not milliseconds; the 60-second slack allows for the test's
        // own run time.
        assertTrue(abs(System.currentTimeMillis() / 1000 - server.user.systemTime) < 60)
        assertEquals(server.user.points, info!!.points)
    }

    /**
     * Null means the callback has not run yet, so the wait ends only once it has reported true or
     * false.
     */
    private fun exchange(couponId: Int): Boolean? {
        var bought: Boolean? = null
        CouponExchangeHelper.instance.pointsExchangeCoupon(couponId) { bought = it }
        idleUntil { bought != null }
        return bought
    }
}
