/*
 * Shows IdealPayPicChooseTopWindow over a CheckoutActivity and inspects its popup through
 * Robolectric's latestPopupWindow. The first test checks that three banks are listed, and that
 * tapping one passes that exact object to the pick callback, dismisses the popup and runs the
 * close callback. The second test checks that calling showWindow again dismisses the popup already
 * open before a new one shows.
 */
package com.prirevik.fd.module.checkout.v2

import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.prirevik.fd.R
import com.prirevik.fd.bean.BicData
import com.prirevik.fd.settle
import com.prirevik.fd.topAnchor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IdealPayPicChooseTopWindowTest {

    @Test
    fun listsTheBanksAndAPickHandsThatBankOnAndCloses() {
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java).setup().get()
        val banks = mutableListOf(BicData("ABN AMRO"), BicData("ING"), BicData("Rabobank"))
        var picked: BicData? = null
        var closed = false
        // Arguments are the activity, an anchor view, the close callback, the pick callback and
        // the bank list.
        IdealPayPicChooseTopWindow(checkout, checkout.topAnchor(), { closed = true }, { picked = it }, banks).showWindow()
        settle()

        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val list = popup.contentView.findViewById<RecyclerView>(R.id.postCodeList)
        // Rows are read as RecyclerView children, so all three must be laid out after settle.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("ABN AMRO", "ING", "Rabobank"), rows.map { it.findViewById<TextView>(R.id.idealPayText).text.toString() })
        rows[1].performClick()
        settle()
        // assertSame: the callback gets the very instance from the list, not a copy.
        assertSame(banks[1], picked)
        assertFalse(popup.isShowing)
        assertEquals(true, closed)
    }

    @Test
    fun showingAgainClosesTheOpenPopupFirst() {
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java).setup().get()
        val chooser = IdealPayPicChooseTopWindow(checkout, checkout.topAnchor(), {}, {}, mutableListOf(BicData("ING")))
        chooser.showWindow()
        settle()
        // Kept so the test can check that it was dismissed by the second showWindow.
        val first = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        chooser.showWindow()
        settle()
        assertFalse(first.isShowing)
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
    }
}
