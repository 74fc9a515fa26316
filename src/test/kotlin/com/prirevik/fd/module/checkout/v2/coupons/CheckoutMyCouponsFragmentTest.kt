/*
 * Shows the CheckoutMyCouponsFragment dialog over a CheckoutActivity opened with screenReferrer
 * "cart", and checks it against the stub server's coupons. It waits until both child pages hold
 * text, then compares them with the unused page first. Next it checks the tab titles, and that
 * switching tabs hides the keyboard and logs one common_click with the checkout page fields. Last,
 * the close icon and a tap outside the content must each remove a dialog.
 */
package com.prirevik.fd.module.checkout.v2.coupons

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.prirevik.fd.R
import com.prirevik.fd.ShopServerRule
import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.CommonClick
import com.prirevik.fd.idleUntil
import com.prirevik.fd.module.checkout.v2.CheckoutActivity
import com.prirevik.fd.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CheckoutMyCouponsFragmentTest {
    @get:Rule
    val shop = ShopServerRule()

    /**
     * Gathers every TextView string under a view, depth first. A null or non-text view gives an
     * empty list, which covers child fragments that have no view yet.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun showsBothTabsOfTheUsersCouponsTracksATabChangeAndCloses() {
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, Intent().putExtra("screenReferrer", "cart")).setup().get()
        val dialog = CheckoutMyCouponsFragment()
        dialog.show(checkout.supportFragmentManager, "coupons")
        settle()
        // Sorting on a Boolean puts false first, so the unused page comes before
        // CheckoutUsedExpiredCouponFragment whatever the fragment manager's order. The lambda
        // reads the fragments afresh on each call.
        val pages = { dialog.childFragmentManager.fragments.sortedBy { it is CheckoutUsedExpiredCouponFragment }.map { texts(it.view) } }
        idleUntil("both pages of coupons") { pages().size == 2 && pages().all { it.isNotEmpty() } }
        assertEquals(listOf("US$5 off orders over US$49", "SAVE5", "10% off", "TENOFF"), pages()[0])
        assertEquals(listOf("US$3 off", "WELCOME3", "Free shipping", "SHIPFREE"), pages()[1])

        val tabs = dialog.requireView().findViewById<TabLayout>(R.id.tabContainer)
        assertEquals(listOf("Unused", "Used/Expired"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val keyboard = checkout.getSystemService(InputMethodManager::class.java)
        // The keyboard is shown first, so that hiding it on a tab change can be seen.
        keyboard.showSoftInput(dialog.requireView(), 0)
        ShadowLog.clear()
        tabs.getTabAt(1)!!.select()
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
        val click = CommonClick("my_coupons_tab", listUri = "my_coupons", listName = "my_coupons", elementPosition = "1")
        // The page fields come from the screen: checkout, the "cart" referrer from the intent, and
        // checkout again. The tab position is logged as "1".
        assertEquals(listOf("common_click | ${AppCommon("checkout", "cart", "checkout")} | $click"), ShadowLog.getLogsForTag("Analytics").map { it.msg })

        dialog.requireView().findViewById<View>(R.id.ivClose).performClick()
        val outside = CheckoutMyCouponsFragment().also { it.show(checkout.supportFragmentManager, "outside") }
        settle()
        outside.requireView().findViewById<View>(R.id.outsideView).performClick()
        settle()
        // Null only when neither the closed dialog nor the one dismissed from outside is still in
        // the fragment manager.
        assertNull(checkout.supportFragmentManager.findFragmentByTag("coupons") ?: checkout.supportFragmentManager.findFragmentByTag("outside"))
    }
}
