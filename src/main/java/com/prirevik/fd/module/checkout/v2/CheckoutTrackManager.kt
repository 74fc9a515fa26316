/*
 * Builds the checkout page's click events; the page code also stands as the uri in AppCommon, so
 * the caller gives only the referrer and the tab.
 */
package com.prirevik.fd.module.checkout.v2

import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.CommonClick
import com.prirevik.fd.utils.TrackerUtils

/**
 * The checkout page's tracking events.
 */
object CheckoutTrackManager {
    private const val PAGE_CODE = "checkout"

    /**
     * A tab of the coupons dialog picked: 0 unused, 1 used / expired.
     */
    fun trackCouponDialogTabSelectClickEvent(screenReferrer: String, tabPosition: Int) = TrackerUtils.commonClick(
        AppCommon(PAGE_CODE, screenReferrer, PAGE_CODE),
        CommonClick("my_coupons_tab", listUri = "my_coupons", listName = "my_coupons", elementPosition = tabPosition.toString())
    )
}
