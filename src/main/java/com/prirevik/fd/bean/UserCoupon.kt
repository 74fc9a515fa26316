/*
 * Holds a coupon with its name and code, and the state strings coupons are listed by.
 */
package com.prirevik.fd.bean

/**
 * One of the user's coupons.
 */
class UserCoupon(val name: String? = null, val code: String? = null) {
    companion object {
        const val STATE_UNUSED = "unused"
        const val STATE_USED_EXPIRED = "used_expired"
    }
}
