/*
 * Fixes the coupon state to unused and adds a helper to close the soft keyboard.
 */
package com.prirevik.fd.module.checkout.v2.coupons

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.prirevik.fd.bean.UserCoupon

/**
 * The user's coupons not yet used and still valid.
 */
class CheckoutUnusedCouponFragment : CheckoutCouponListFragment(UserCoupon.STATE_UNUSED) {

    /**
     * Hides the soft keyboard open over this page, if any.
     */
    fun hideKeyboard() {
        // Without an attached view there is no window token, so nothing is hidden; flag 0 hides
        // the keyboard however it was opened.
        val token = view?.windowToken ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
    }
}
