/*
 * Exercises SkuHelper on five fixed SKUs, each with a size id, colour id, stock, price, clearance
 * flag and on-sale flag, plus an on-sale flag for the goods itself. SKUs are looked up by size and
 * colour ids given as strings. The tests check per-SKU and per-colour sale answers, clearance,
 * cheapest picks, and the stock line reported through a callback.
 */
package com.prirevik.fd.kotlin.module.goodsdetail.v4

import com.prirevik.fd.R
import com.prirevik.fd.bean.SkuBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkuHelperTest {
    /**
     * By default a SKU is not on clearance and is on sale.
     */
    private fun sku(size: Int, color: Int, stock: Int, price: String, clearance: Boolean = false, onSale: Boolean = true) = SkuBean().apply {
        size_id = size
        color_id = color
        this.stock = stock
        shop_price = price
        isClearanceSale = clearance
        set_on_sale(onSale)
    }

    /**
     * Colour 10: size 1 in stock at 20.00 and size 2 sold out. Colour 20: size 1 on clearance with
     * 2 left, and size 2 not on sale. Colour 30: only a sold-out size 1.
     */
    private val skus = listOf(
        sku(1, 10, 5, "20.00"), sku(2, 10, 0, "9.00"), sku(1, 20, 2, "15.00", clearance = true), sku(2, 20, 9, "12.00", onSale = false),
        sku(1, 30, 0, "5.00")
    )
    /**
     * true marks the goods itself as on sale. With false, every answer that needs a selling SKU
     * turns negative.
     */
    private val helper = SkuHelper(skus, true)

    @Test
    fun aSkuSellsWhenItAndTheGoodsAreOnSaleAndInStock() {
        assertTrue(helper.getSkuIsOnSaleNew("1", "10"))
        assertFalse(helper.getSkuIsOnSaleNew("2", "10"))
        assertFalse(helper.getSkuIsOnSaleNew("2", "20"))
        assertFalse(helper.getSkuIsOnSaleNew("3", "10"))
        assertFalse(SkuHelper(skus, false).getSkuIsOnSaleNew("1", "10"))
        // The lookup returns the SKU even though it is on clearance; here that is colour 20 size 1
        // at 15.00.
        assertEquals("15.00", helper.getSkuBeanBySizeAndColor("1", "20")!!.shop_price)
    }

    @Test
    fun aColourSellsWhileAnySizeSellsAndIsClearanceWhenASkuIs() {
        assertTrue(helper.allSizeIsOnSale("10"))
        assertFalse(helper.allSizeIsOnSale("30"))
        assertTrue(helper.isClearanceColor(20))
        assertFalse(helper.isClearanceColor(10))
    }

    @Test
    fun theCheapestColourAndSizeAreAmongWhatSells() {
        // Colour "20" wins because only SKUs that sell count. 1/20 at 15.00 beats 1/10 at 20.00,
        // while 1/30 at 5.00 has no stock and 2/20 at 12.00 is not on sale.
        assertEquals("20", helper.cheapestColorId())
        assertEquals(1, helper.getCheapestSizeByColor(10))
        // A colour with no selling size gives 0.
        assertEquals(0, helper.getCheapestSizeByColor(30))
        assertNull(SkuHelper(skus, false).cheapestColorId())
    }

    @Test
    fun theStockLineTellsLowStockAndSoldOut() {
        val lines = ArrayList<Triple<Int, String?, Boolean>>()
        // The size and colour pairs are 1/20 (stock 2), 1/10 (stock 5), 2/10 (stock 0), and an
        // empty size.
        for ((size, color) in listOf("1" to "20", "1" to "10", "2" to "10", "" to "10")) {
            // 3 is the low-stock limit. Stock 2 gives "Only 2 left" in red, stock 0 gives "Sold
            // out", and stock 5 or no size gives no text in color_222222.
            helper.initStockStrAndColor(size, "", color, "", 3, false) { res, text, shown -> lines += Triple(res, text?.toString(), shown) }
        }
        assertEquals(
            listOf(Triple(R.color.color_red, "Only 2 left", true), Triple(R.color.color_222222, null, false),
                Triple(R.color.color_red, "Sold out", true), Triple(R.color.color_222222, null, false)),
            lines
        )
    }
}
