/*
 * Gathers app-wide helpers that read resources, show toasts, measure and format text through the
 * application context from Utils.getApp(). Callers need no Context of their own, except for
 * dip2px, isRtl and checkNotificationEnable. The price helpers share formatDollarRule, which
 * setMarketPriceWithGoodsInfo also uses for the struck-through market price.
 */
package com.prirevik.fd.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.prirevik.common.util.Utils
import com.prirevik.fd.bean.Goods

object CommonUtil {
    /**
     * A getter, so each use asks Utils.getApp() again rather than keeping a Context.
     */
    private val app: Context
        get() = Utils.getApp()

    @JvmStatic
    fun ToastS(resId: Int) {
        // Resolves the string first, then uses the String overload's short toast.
        ToastS(getText(resId))
    }

    @JvmStatic
    fun ToastS(msg: String) {
        Toast.makeText(app, msg, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun getText(resId: Int): String = app.getString(resId)

    /**
     * Same as getText; both read the string through the application context.
     */
    @JvmStatic
    fun getString(resId: Int): String = app.getString(resId)

    @JvmStatic
    fun getColor(resId: Int): Int = ContextCompat.getColor(app, resId)

    @JvmStatic
    fun getDrawable(resId: Int): Drawable? = ContextCompat.getDrawable(app, resId)

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus
     * 0.5 gives 5 px.
     */
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun isRtl(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    @JvmStatic
    fun checkNotificationEnable(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo, meaning no network, counts as unavailable.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * The price as US dollars, e.g. "12.5" becomes "US$12.50"; an empty or unreadable price stays as given.
     */
    @JvmStatic
    fun formatDollarRule(price: String?): CharSequence {
        // null gives ""; "abc" and "" come back unchanged; "3.456" rounds to "US$3.46". Locale.US
        // keeps a dot as the decimal mark whatever the device language.
        val value = price?.toDoubleOrNull() ?: return price ?: ""
        return "US$" + String.format(java.util.Locale.US, "%.2f", value)
    }

    /**
     * text with every occurrence of highlight shown in color.
     */
    @JvmStatic
    fun getCommonColorSpannableStr(highlight: String, text: String, color: Int): CharSequence {
        val spannable = SpannableString(text)
        // An empty highlight would match at every index with zero length, and searching on from
        // start + 0 would never advance. So an empty highlight returns the text unstyled.
        if (highlight.isEmpty()) return spannable
        var start = text.indexOf(highlight)
        while (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(color), start, start + highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Searching on past each match keeps spans from overlapping: "aa" in "aaaa" is colored
            // at 0 and 2, not at 1.
            start = text.indexOf(highlight, start + highlight.length)
        }
        return spannable
    }

    @JvmStatic
    fun base64Convert2Bitmap(base64: String?): Bitmap? {
        if (base64.isNullOrEmpty()) return null
        return try {
            // substringAfter drops a data-URI prefix ending in "base64," and returns the whole
            // string when there is none. Bad Base64 throws IllegalArgumentException, and bytes
            // that are not an image make decodeByteArray return null.
            val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * The goods' market price, struck through, when it is above the shop price; else tv is hidden.
     */
    @JvmStatic
    fun setMarketPriceWithGoodsInfo(tv: TextView, goods: Goods?) {
        // Missing or unreadable prices count as 0.0. So a market price of "20" over a shop price
        // of "15" shows the view, while an equal or lower market price hides it.
        val market = goods?.market_price_exchange?.toDoubleOrNull() ?: 0.0
        val shop = goods?.shop_price_exchange?.toDoubleOrNull() ?: 0.0
        tv.visibility = if (market > shop) View.VISIBLE else View.GONE
        // The text and strike-through are set even when the view is hidden. Or-ing the flag keeps
        // the other paint flags, and a repeated call leaves it set.
        tv.text = formatDollarRule(goods?.market_price_exchange)
        tv.paintFlags = tv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }
}
