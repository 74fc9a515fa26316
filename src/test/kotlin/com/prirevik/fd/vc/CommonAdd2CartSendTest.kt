/*
 * Covers what the add-to-cart dialog sends in each of its open types, using Add2CartDriver over
 * the seeded server. The cases are add, sold out, confirming an existing cart row, buy now through
 * login to checkout, checkout to the cart, and picking a size for another page. The adapter
 * constructor overload that each test passes picks the open type. The After hook signs out and
 * turns off the new-checkout-login switch, because both live in singletons that outlive the test.
 */
package com.prirevik.fd.vc

import com.prirevik.fd.R
import com.prirevik.fd.ShopServerRule
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.idleUntil
import com.prirevik.fd.manager.FDCommonSwitchesManager
import com.prirevik.fd.manager.UserInfoManager
import com.prirevik.fd.module.cart.CartActivity
import com.prirevik.fd.module.checkout.v2.CheckoutActivity
import com.prirevik.fd.module.login.Login2Activity
import com.prirevik.fd.utils.CommonUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The sending side of the add-to-cart dialog in each open type, against the seeded server. */
@RunWith(RobolectricTestRunner::class)
class CommonAdd2CartSendTest {
    @get:Rule
    val shop = ShopServerRule()
    private val d = Add2CartDriver()

    @After
    fun signOut() {
        UserInfoManager.get().logout()
        FDCommonSwitchesManager.instance.newCheckoutLoginIsOpen = false
    }

    /**
     * Peeks rather than takes the next started activity, so a later assertion can still take it;
     * gives null while nothing has started.
     */
    private fun started() = shadowOf(d.host).peekNextStartedActivity()?.component?.className

    @Test
    fun addPutsTheChosenSkuInTheCartAndTurnsTheButtonIntoCheckout() {
        val b = d.open()
        // With Red as the default colour, size row 1 is M and the plus makes the quantity 2,
        // giving Red, M, 2 in the cart.
        d.click(b.rvGoodsSizeContainer, 1)
        b.ftvAdd.performClick()
        d.idle()
        d.send()
        // Reads the cart back through the app's own network service, blocking, so the row is
        // checked as the server stored it; the newest row is last.
        val row = KApi.instance.netPageService.getCartInfoV3().blockingFirst().data.goodsList!!.last()
        assertEquals(listOf("Red", "M", "2"), listOf(row.color, row.size, row.goods_number))
        assertEquals("Checkout", b.tvBtnCheckout.text.toString())
        assertNotNull(d.host.supportFragmentManager.findFragmentByTag("SaveAddressSuccessDialog"))
    }

    @Test
    fun aSoldOutAnswerGreysTheSize() {
        val b = d.open()
        // Colour 11 with size 22 is the Red M pair. Its stock is zeroed after the dialog has
        // loaded, so the dialog still offers M and only the server's answer reports it sold out.
        shop.server.state.goods[0].skuInfo.first { it.color_id == 11 && it.size_id == 22 }.stock = 0
        d.click(b.rvGoodsSizeContainer, 1)
        d.send()
        assertEquals("Sold out", b.tvBtnCheckout.text.toString())
        assertFalse(b.tvBtnCheckout.isEnabled)
        assertEquals(CommonUtil.getColor(R.color.color_cccccc), d.sizeText(1).currentTextColor)
    }

    @Test
    fun confirmChangesTheCartRow() {
        val row = shop.server.state.cart[0]
        // This overload opens the dialog on cart row rec_id with its current colour 12, size 21
        // and quantity 2; the quantity shown must match.
        val b = d.open { b, dialog -> CommonAdd2CartVCAdapter(d.host, b, { d.dismissed.add(it!!) }, dialog, row.rec_id, 12, 21, 2, false, "cart", "", "") }
        assertEquals("2", b.ftvNum.text.toString())
        d.click(b.rvGoodsSizeContainer, 1)
        d.send()
        // Confirm rewrites the row to size 22, keeps colour 12 and quantity 2, and dismisses with
        // 3.
        assertEquals(listOf(12, 22, 2, 3), listOf(row.color_id, row.size_id, row.goods_number, d.dismissed.single()))
    }

    @Test
    fun buyNowWantsSizeThenColourThenLogsInAndChecksOutTheNewRow() {
        shop.server.state.tasks.forEach { it.done = true }
        val b = d.open { b, dialog -> CommonAdd2CartVCAdapter(d.host, b, { _, _, _ -> }, {}, dialog, 0, "detail", "", "", 4) }
        // The other tests get Red without a colour tap, so this tap leaves no colour chosen.
        // Checkout then asks for a size first, and once size 0 is set it fails to add for want of
        // a colour, until colour 0 is tapped back on.
        d.click(b.rvGoodsColorContainer, 0)
        b.tvBtnCheckout.performClick()
        assertEquals(CommonUtil.getText(R.string.app_detail_cart_selectsize_tip), ShadowToast.getTextOfLatestToast())
        d.click(b.rvGoodsSizeContainer, 0)
        b.tvBtnCheckout.performClick()
        assertEquals(CommonUtil.getText(R.string.app_cart_failed_to_add_to_cart), ShadowToast.getTextOfLatestToast())
        d.click(b.rvGoodsColorContainer, 0)
        b.tvBtnCheckout.performClick()

        // The login screen is built from the intent the host started; signing in there goes on to
        // checkout with the new cart row's id.
        val login = Robolectric.buildActivity(Login2Activity::class.java, shadowOf(d.host).nextStartedActivity).setup().get()
        login.mBinding.etEmail.setText("anna@example.com")
        login.mBinding.etPassword.setText("secret1")
        login.mBinding.btnLogin.performClick()
        idleUntil { started() == CheckoutActivity::class.java.name }
        val recId = shop.server.state.cart.last().rec_id
        assertEquals(listOf(recId), shadowOf(d.host).nextStartedActivity.getIntegerArrayListExtra(CheckoutActivity.REC_IDS))
    }

    @Test
    fun checkoutOfMoreThanOneUnitGoesToTheCart() {
        // A token and the switch set up the signed-in checkout path; the After hook undoes both.
        UserInfoManager.get().token = "token-1"
        FDCommonSwitchesManager.instance.newCheckoutLoginIsOpen = true
        val b = d.open()
        d.click(b.rvGoodsSizeContainer, 0)
        d.send()
        // The first send added the goods and turned the button into Checkout; this second tap
        // opens CartActivity and dismisses with 2.
        b.tvBtnCheckout.performClick()
        idleUntil { started() == CartActivity::class.java.name }
        assertEquals(listOf(2), d.dismissed)
    }

    @Test
    fun aSizeForAnotherPageHandsOnColourSizeAndTheNewRow() {
        var chosen: Triple<StyleAttr, StyleAttr, Int>? = null
        // This overload hands the chosen colour, the chosen size and the new cart row to the
        // callback instead of checking out; colour 12 is expected to come back as Blue.
        val b = d.open { b, dialog ->
            CommonAdd2CartVCAdapter(d.host, b, { color, size, data -> chosen = Triple(color, size, data.rec_id) }, {}, dialog, 12, "detail", "", "", 2)
        }
        d.click(b.rvGoodsSizeContainer, 0)
        d.send()
        // Size row 0 is S, and the row id must be the server's newest cart row.
        assertEquals(listOf("Blue", "S", shop.server.state.cart.last().rec_id), chosen!!.run { listOf(first.value, second.value, third) })
    }
}
