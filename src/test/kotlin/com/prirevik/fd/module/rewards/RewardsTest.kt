package com.prirevik.fd.module.rewards

import android.os.Looper
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.bean.RewardsPageInfo
import com.prirevik.fd.coroutine.request
import com.prirevik.stubs.server.ShopServer
import kotlinx.coroutines.MainScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class RewardsTest {
    private val server = ShopServer().start()

    @Before
    fun pointKApiAtTheServer() {
        System.setProperty(KApi.BASE_URL, server.baseUrl)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun pointsExchangeCouponBuysUntilThePointsRunOut() {
        val coupon = server.state.coupons.first()
        server.user.points = coupon.points
        assertEquals(true, exchange(coupon.id))
        assertEquals(false, exchange(coupon.id))
        assertEquals(0, server.user.points)
    }

    @Test
    fun getRewardsPageInfoSendsTheTimeZoneAndEpochSeconds() {
        var info: RewardsPageInfo? = null
        request(MainScope(), { info = it.data }, request = { getRewardsPageInfo() })
        idleUntil { info != null }
        assertEquals(TimeZone.getDefault().id, server.user.timeZone)
        assertTrue(abs(System.currentTimeMillis() / 1000 - server.user.systemTime) < 60)
        assertEquals(server.user.points, info!!.points)
    }

    private fun exchange(couponId: Int): Boolean? {
        var bought: Boolean? = null
        CouponExchangeHelper.instance.pointsExchangeCoupon(couponId) { bought = it }
        idleUntil { bought != null }
        return bought
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "No answer from the server" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
