/*
 * Covers what the add-to-cart dialog shows for goods 101 before anything is sent. This includes
 * the price for each size, greying of sizes by colour, size details, stock tips, the quantity
 * limits, the gallery and detail links, and the dismiss codes. Each test opens the dialog with
 * Add2CartDriver's default adapter and taps rows through the driver, so the main looper runs after
 * every tap.
 */
package com.prirevik.fd.vc

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.prirevik.fd.R
import com.prirevik.fd.ShopServerRule
import com.prirevik.fd.kotlin.module.comment.CommentGalleryAty
import com.prirevik.fd.module.goodsdetail.GoodsDetailActivity
import com.prirevik.fd.utils.CommonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The showing side of the add-to-cart dialog, over the seeded goods 101 (Red, Blue, Green; S, M, L, XL). */
@RunWith(RobolectricTestRunner::class)
class CommonAdd2CartVCAdapterTest {
    @get:Rule
    val shop = ShopServerRule()
    private val d = Add2CartDriver()

    @Test
    fun showsTheGoodsAndPricesThePickedSize() {
        val b = d.open()
        assertEquals("Linen Summer Dress", b.goodsName.text.toString())
        assertEquals("US$29.99", b.tvShopPrice.text.toString())
        // Colours are laid out 8 to a row and sizes 4 to a row.
        assertEquals(8, (b.rvGoodsColorContainer.layoutManager as GridLayoutManager).spanCount)
        assertEquals(4, (b.rvGoodsSizeContainer.layoutManager as GridLayoutManager).spanCount)

        d.click(b.rvGoodsColorContainer, 1)
        assertEquals("Color: Blue", b.tvColorTitle.text.toString())
        // With Blue chosen, size L at index 2 is greyed to color_cccccc while S stays
        // color_222222.
        assertEquals(CommonUtil.getColor(R.color.color_cccccc), d.sizeText(2).currentTextColor)
        assertEquals(CommonUtil.getColor(R.color.color_222222), d.sizeText(0).currentTextColor)

        // Tapping S fills the size-detail list with 2 entries, and both are laid out.
        d.click(b.rvGoodsSizeContainer, 0)
        assertEquals(2, b.sizeDetailRv.adapter!!.itemCount)
        assertEquals(View.VISIBLE, b.sizeDetailRv.visibility)
        assertEquals(2, b.sizeDetailRv.childCount)
        // M has its own price, US$19.99, shown in red, and its detail is shown as text.
        d.click(b.rvGoodsSizeContainer, 1)
        assertEquals("US$19.99", b.tvShopPrice.text.toString())
        assertEquals(CommonUtil.getColor(R.color.color_red), b.tvShopPrice.currentTextColor)
        assertEquals("Bust 88cm", b.sizeDetailTv.text.toString())

        // Tapping M again unselects it: the price goes back to the goods price and the detail text
        // is hidden.
        d.click(b.rvGoodsSizeContainer, 1)
        assertEquals("US$29.99", b.tvShopPrice.text.toString())
        assertEquals(View.GONE, b.sizeDetailTv.visibility)
    }

    @Test
    fun showsLowStockAndASoldOutPair() {
        val b = d.open()
        d.click(b.rvGoodsSizeContainer, 1)
        // Red M has only 3 in stock, few enough to show the low-stock tip.
        assertEquals("Only 3 left", b.tvSkuTips.text.toString())

        // Red L is the sold-out pair: the button reads Sold out and is disabled, and the sold-out
        // tip is shown.
        d.click(b.rvGoodsSizeContainer, 2)
        assertEquals("Sold out", b.tvBtnCheckout.text.toString())
        assertFalse(b.tvBtnCheckout.isEnabled)
        assertEquals(View.VISIBLE, b.tvGoodsSoldOutTips.visibility)
    }

    @Test
    fun keepsTheQuantityWithinOneToHundred() {
        val b = d.open()
        // Minus at the starting quantity of 1 leaves it at 1, so the plus then gives 2.
        b.ftvSub.performClick()
        b.ftvAdd.performClick()
        d.idle()
        assertEquals("2", b.ftvNum.text.toString())
        // Values typed outside 1 to 100 are rejected once the tap on the size title commits the
        // entry, and the quantity goes back to 2.
        for (typed in listOf("0", "150")) {
            b.ftvNum.setText(typed)
            b.tvSizeTitle.performClick()
            d.idle()
            assertEquals("2", b.ftvNum.text.toString())
        }
        // 100 is accepted, and a plus at 100 does not go past it.
        b.ftvNum.setText("100")
        b.tvSizeTitle.performClick()
        b.ftvAdd.performClick()
        d.idle()
        assertEquals("100", b.ftvNum.text.toString())
    }

    @Test
    fun opensTheGalleryAtTheColoursFirstPictureAndTheDetail() {
        val b = d.open()
        d.click(b.rvGoodsColorContainer, 1)
        // Blue's first picture is at index 2 of the 4 gallery urls, so the gallery starts there.
        b.goodsImgTemp.performClick()
        val gallery = shadowOf(d.host).nextStartedActivity
        assertEquals(CommentGalleryAty::class.java.name, gallery.component!!.className)
        assertEquals(2, gallery.getIntExtra("pos", -1))
        assertEquals(4, gallery.getStringArrayListExtra("urls")!!.size)

        // The detail link opens goods detail for 101 and dismisses with code 1.
        b.tvDetailTitle.performClick()
        val detail = shadowOf(d.host).nextStartedActivity
        assertEquals(GoodsDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(101, detail.getIntExtra("virtualGoodsId", 0))
        assertEquals(listOf(1), d.dismissed)
    }

    @Test
    fun outsideAndCloseDismissWithZero() {
        // The outside tap removes the fragment once the looper has run, and the close icon
        // dismisses as well; both report 0.
        d.open().outsideView.performClick()
        d.idle()
        assertNull(d.host.supportFragmentManager.findFragmentByTag("CommonAdd2Cart"))
        d.open().ivClose.performClick()
        assertEquals(listOf(0, 0), d.dismissed)
    }
}
