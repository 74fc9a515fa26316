package com.prirevik.fd.module.checkout.v2.coupons

import com.prirevik.fd.bean.UserCoupon

/**
 * The user's coupons used or past their end.
 */
class CheckoutUsedExpiredCouponFragment : CheckoutCouponListFragment(UserCoupon.STATE_USED_EXPIRED)
