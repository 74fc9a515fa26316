/*
 * Checks the three shipping ids against the build's app code. Each run exercises only the branch
 * for the build under test.
 */
package com.prirevik.appdiff

import org.junit.Assert.assertEquals
import org.junit.Test

class ShippingSmIdConstantTest {

    @Test
    fun shippingIdsFollowTheBuildsAppCode() {
        val expected = when (BuildConfig.APP) {
            ConstantApp.APP_AD, ConstantApp.APP_BU, ConstantApp.APP_CB -> listOf(9, 7, 8)
            ConstantApp.APP_SD -> listOf(12, 10, 11)
            ConstantApp.APP_TD -> listOf(15, 13, 14)
            else -> listOf(6, 4, 5)
        }
        // Compared in the order shippingCod, shippingExpedited, shippingStandard, matching each
        // expected list.
        assertEquals(expected, listOf(ShippingSmIdConstant.shippingCod(), ShippingSmIdConstant.shippingExpedited(), ShippingSmIdConstant.shippingStandard()))
    }
}
