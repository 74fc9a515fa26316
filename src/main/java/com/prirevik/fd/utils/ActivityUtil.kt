package com.prirevik.fd.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.prirevik.fd.module.address.v2.edit.AddressAddActivity
import com.prirevik.fd.module.cart.CartActivity
import com.prirevik.fd.module.checkout.v2.CheckoutActivity

object ActivityUtil {

    /** Opens checkout for the cart rows recIds. */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun toCheckoutAty(
        ctx: Context, couponCode: String?, addressId: Int, recIds: ArrayList<Int>, from: String, fromAdd2Cart: Boolean,
        extraBundle0: String?, extraBundle2: String?, extras: Bundle?
    ) = ctx.startActivity(Intent(ctx, CheckoutActivity::class.java).putIntegerArrayListExtra(CheckoutActivity.REC_IDS, recIds))

    /** Opens the new-address page; from checkout, the cart rows recIds wait to be checked out. */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun toAddressAddAty(
        ctx: Context, address: Parcelable?, fromCheckout: Boolean, getPoint: String?, extraBundle0: String?, extraBundle2: String?,
        recIds: ArrayList<Int>?, isDefault: Boolean, fromGuest: Boolean
    ) = ctx.startActivity(
        Intent(ctx, AddressAddActivity::class.java).putExtra("fromCheckout", fromCheckout).putIntegerArrayListExtra(CheckoutActivity.REC_IDS, recIds)
    )

    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun toCartActivity(ctx: Context, from: String) = ctx.startActivity(Intent(ctx, CartActivity::class.java))
}
