/*
 * Test helper shared by the add-to-cart dialog tests. It builds a MainActivity host, opens the
 * dialog through showAdd2CartDialog with a caller-chosen adapter factory, and finds the dialog's
 * data binding. It then offers click, idle and send steps. open must run before anything reads b,
 * since b is lateinit and set only there. Dismiss codes passed to the default adapter collect in
 * dismissed, in call order.
 */
package com.prirevik.fd.vc

import android.os.Looper
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.idleUntil
import com.prirevik.fd.module.main.MainActivity
import com.prirevik.fd.widget.AnimateDialogFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Opens the add-to-cart dialog over MainActivity through its opener and works its views.
 */
class Add2CartDriver {
    val host: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Dismiss codes in call order; the tests expect 0 for close or outside, 1 for the detail link,
     * 2 for checkout to the cart and 3 for confirm.
     */
    val dismissed = ArrayList<Int>()
    lateinit var b: DialogCommonAdd2CartAdapterBinding

    /** Opens the goods vId in form's open type (default: add to cart) and waits for its content. */
    fun open(
        vId: Int = 101,
        form: (DialogCommonAdd2CartAdapterBinding, AnimateDialogFragment) -> CommonAdd2CartVCAdapter =
            { b, d -> CommonAdd2CartVCAdapter(host, b, { dismissed += it }, d, false, null, "list", "", "") }
    ): DialogCommonAdd2CartAdapterBinding {
        // The dialog is committed through the fragment manager, so the idle below must run the
        // transaction before the fragment can be found by its tag.
        showAdd2CartDialog(host, vId, form)
        idle()
        // getBinding returns the binding already attached to the dialog's root view; it is null
        // unless that view was inflated through data binding, hence the !!.
        b = DataBindingUtil.getBinding((host.supportFragmentManager.findFragmentByTag("CommonAdd2Cart") as DialogFragment).requireView())!!
        // goodsName is filled only once the goods request answers; the second idle lets the colour
        // and size lists bind after that.
        idleUntil { b.goodsName.text.isNotEmpty() }
        idle()
        return b
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun click(list: RecyclerView, position: Int) {
        // Holders exist only for laid-out positions; the idle afterwards runs the work the click
        // posted.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    fun sizeText(position: Int): TextView =
        b.rvGoodsSizeContainer.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(com.prirevik.fd.R.id.ftvSize)!!

    /** Taps the button and waits for the server's answer to end the loading state. */
    fun send() {
        b.tvBtnCheckout.performClick()
        // The button stays non-clickable while the request is in flight, so becoming clickable
        // again marks the answer.
        idleUntil { b.tvBtnCheckout.isClickable }
        idle()
    }
}
