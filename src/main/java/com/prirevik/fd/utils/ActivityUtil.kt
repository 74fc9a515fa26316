/*
 * Starts the address, checkout, cart and home screens, each with the extras that screen reads.
 * Parameters a screen does not read are accepted and ignored.
 */
package com.prirevik.fd.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.prirevik.fd.module.address.v2.edit.AddressAddActivity
import com.prirevik.fd.module.cart.CartActivity
import com.prirevik.fd.module.checkout.v2.CheckoutActivity
import com.prirevik.fd.module.main.MainActivity

/**
 * Opens the app's screens.
 */
object ActivityUtil {
    /**
     * The request code under which the address-add result comes back to onActivityResult, when
     * toAddressAddAty is called with an Activity.
     */
    const val REQUEST_ADDRESS_ADD = 0x100

    /**
     * Opens the address-add screen, for a result when ctx is an Activity; from checkout, the cart rows
     * recIds wait to be checked out.
     */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun toAddressAddAty(
        ctx: Context, p2: Any?, fromCheckout: Boolean, getPoint: String?, extraBundle0: String?, extraBundle2: String?,
        recIds: ArrayList<Int>?, p8: Boolean, p9: Boolean
    ) {
        // A null recIds is stored as a null extra under CheckoutActivity.REC_IDS.
        val intent = Intent(ctx, AddressAddActivity::class.java)
            .putExtra("address_checkout", fromCheckout)
            .putExtra("getPoint", getPoint)
            .putIntegerArrayListExtra(CheckoutActivity.REC_IDS, recIds)
        // Only an Activity can start a screen for a result, so any other context starts it plainly
        // and gets no result back.
        if (ctx is Activity) ctx.startActivityForResult(intent, REQUEST_ADDRESS_ADD) else ctx.startActivity(intent)
    }

    /** Opens checkout for the cart rows recIds. */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun toCheckoutAty(
        ctx: Context, couponCode: String?, addressId: Int, recIds: ArrayList<Int>, from: String, fromAdd2Cart: Boolean,
        extraBundle0: String?, extraBundle2: String?, extras: Bundle?
    ) = ctx.startActivity(Intent(ctx, CheckoutActivity::class.java).putIntegerArrayListExtra(CheckoutActivity.REC_IDS, recIds))

    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun toCartActivity(ctx: Context, from: String) = ctx.startActivity(Intent(ctx, CartActivity::class.java))

    /**
     * Extra key shared with MainActivity, which reads it in doTransaction.
     */
    const val TAB_INDEX = "tabIndex"

    /**
     * Back to the home screen, on the tab at tabIndex.
     */
    @JvmStatic
    fun toHomeActivity(ctx: Context, tabIndex: Int) {
        // CLEAR_TOP closes the screens above an existing MainActivity in the task, so going home
        // does not leave them on the back stack.
        ctx.startActivity(Intent(ctx, MainActivity::class.java).putExtra(TAB_INDEX, tabIndex).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }
}
