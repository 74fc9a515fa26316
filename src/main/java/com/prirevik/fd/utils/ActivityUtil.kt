package com.prirevik.fd.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.prirevik.fd.module.address.v2.add.AddressAddActivity
import com.prirevik.fd.module.main.MainActivity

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

    const val TAB_INDEX = "tabIndex"

    /**
     * Back to the home screen, on the tab at tabIndex.
     */
    @JvmStatic
    fun toHomeActivity(ctx: Context, tabIndex: Int) {
        ctx.startActivity(Intent(ctx, MainActivity::class.java).putExtra(TAB_INDEX, tabIndex).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }
}
