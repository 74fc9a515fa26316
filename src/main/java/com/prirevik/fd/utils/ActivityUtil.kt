package com.prirevik.fd.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.prirevik.fd.module.address.v2.add.AddressAddActivity

/**
 * Opens the app's screens.
 */
object ActivityUtil {
    const val REQUEST_ADDRESS_ADD = 0x100

    /**
     * Opens the address-add screen, for a result when ctx is an Activity.
     */
    @JvmStatic
    fun toAddressAddAty(
        ctx: Context, p2: Any?, fromCheckout: Boolean, getPoint: String?, extra0: String?, extra2: String?,
        recIds: ArrayList<Int>?, p8: Boolean, p9: Boolean
    ) {
        val intent = Intent(ctx, AddressAddActivity::class.java)
            .putExtra("address_checkout", fromCheckout)
            .putExtra("getPoint", getPoint)
            .putExtra("recIds", recIds)
        if (ctx is Activity) ctx.startActivityForResult(intent, REQUEST_ADDRESS_ADD) else ctx.startActivity(intent)
    }
}
