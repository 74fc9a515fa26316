/*
 * Turns each tracking call into one AnalyticsLog.log entry. A fixed event name comes first, then
 * the shared AppCommon page properties, then the event's own object or key=value strings.
 */
package com.prirevik.fd.utils

import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.CommonClick
import com.prirevik.fd.bean.CommonImpression
import com.prirevik.fd.bean.CommonImpressionItem
import com.prirevik.fd.bean.GoodsClick
import com.prirevik.fd.bean.ProductFieldObject
import com.prirevik.fd.bean.Screen
import com.prirevik.stubs.analytics.AnalyticsLog

/**
 * The app's tracking events, each sent with the page that raised it.
 */
object TrackerUtils {

    fun commonClick(commonProperties: AppCommon, clickProperties: CommonClick) =
        AnalyticsLog.log("common_click", commonProperties, clickProperties)

    fun commonImpression(common: AppCommon, impression: CommonImpression) =
        AnalyticsLog.log("common_impression", common, impression)

    /**
     * Builds the CommonImpression from its parts and sends it through the overload above, under
     * the same event name.
     */
    fun commonImpression(commonProperties: AppCommon, pageCode: String, pageType: String, impressionsList: List<CommonImpressionItem>) =
        commonImpression(commonProperties, CommonImpression(pageCode, pageType, impressionsList))

    fun screen(common: AppCommon, screen: Screen) = AnalyticsLog.log("screen", common, screen)

    fun goodsClick(common: AppCommon, click: GoodsClick) = AnalyticsLog.log("goods_click", common, click)

    /**
     * Values go in as text; for example, position 3 becomes "position=3".
     */
    fun goodsImpression(common: AppCommon, listType: String, listName: String, goodsId: String, position: Int) =
        AnalyticsLog.log("goods_impression", common, "list_type=$listType", "list_name=$listName", "goods_id=$goodsId", "position=$position")

    /**
     * The action becomes part of the event name: "add" logs "ecommerce_add".
     */
    fun ecommerce(common: AppCommon, action: String, field: ProductFieldObject) =
        AnalyticsLog.log("ecommerce_$action", common, field)

    /**
     * The content id Facebook's events name a goods by.
     */
    fun getFacebookTrackContentId(goodsId: String): String = "goods_$goodsId"

    /**
     * Logged without AppCommon, unlike the events above.
     */
    fun logFacebookAdd2CartEvent(contentIds: String, currency: String, price: Double) =
        AnalyticsLog.log("fb_add_to_cart", "content_ids=$contentIds", "currency=$currency", "price=$price")
}
