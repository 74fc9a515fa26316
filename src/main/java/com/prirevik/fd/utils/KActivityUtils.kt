/*
 * Opens the goods detail and login screens. Detail arguments travel as intent extras. The login
 * callback travels through Login2Activity's static loginCallback, which the login screen clears
 * once it reports.
 */
package com.prirevik.fd.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import com.prirevik.fd.R
import com.prirevik.fd.module.goodsdetail.GoodsDetailActivity
import com.prirevik.fd.module.login.Login2Activity
import org.jetbrains.anko.bundleOf

object KActivityUtils {

    /**
     * Opens the goods' detail page; its picture moves in from sharedView when one is given.
     */
    @Suppress("UNUSED_PARAMETER")
    fun toGoodsDetailAty(
        ctx: Context, virtualGoodsId: Int, thumb: String?, isShoe: Boolean, sharedView: View?, pageCode: String?,
        isOnSale: Boolean, fromAdd2Cart: Boolean, extras: Bundle?, colorStyleId: String
    ) {
        val intent = Intent(ctx, GoodsDetailActivity::class.java).putExtras(
            bundleOf(GoodsDetailActivity.VIRTUAL_GOODS_ID to virtualGoodsId, "thumb" to thumb, "isShoe" to isShoe, "isOnSale" to isOnSale, "colorStyleId" to colorStyleId)
        )
        // A scene transition needs an Activity. With no sharedView or with a non-Activity context,
        // options stay null and the screen opens without the shared picture.
        val options = sharedView?.takeIf { ctx is Activity }?.let {
            ActivityOptionsCompat.makeSceneTransitionAnimation(ctx as Activity, it, ctx.getString(R.string.transition_name_photo)).toBundle()
        }
        ActivityCompat.startActivity(ctx, intent, options)
    }

    /**
     * Opens the login screen; callback hears its result, with a bundle of extraBundle0..2.
     */
    @Suppress("UNUSED_PARAMETER")
    fun toFdLoginActivity(
        ctx: Activity, requestCode: Int, extraBundle0: String, extraBundle1: Boolean, showRegister: Boolean,
        extraBundle2: String?, fromCheckout: Boolean, fromGuest: Boolean, callback: Login2Activity.OnLoginCallback? = null
    ) {
        // Set before the screen starts, so it is in place when the login ends. A second call
        // before then replaces the first callback.
        Login2Activity.loginCallback = callback
        // Login2Activity passes these extras unchanged to the callback on success, and RESULT_OK
        // comes back to ctx under requestCode.
        val extras = bundleOf("extra_bundle_0" to extraBundle0, "extra_bundle_1" to extraBundle1, "extra_bundle_2" to extraBundle2)
        ctx.startActivityForResult(Intent(ctx, Login2Activity::class.java).putExtras(extras), requestCode)
    }
}
