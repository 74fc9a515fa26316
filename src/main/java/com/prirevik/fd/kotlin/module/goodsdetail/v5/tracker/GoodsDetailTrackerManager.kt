/*
 * Sends click and impression analytics events for elements of the goods detail page. trackClick
 * and trackImpression look the element name up in a fixed map of TrackerClickModel entries, then
 * send through TrackerUtils with AppCommon built from the page code, referrer and uri given to the
 * constructor. Names missing from the map send nothing. trackNewClick and trackNewImpression skip
 * the map and pass the name straight to goodsDetailStatisticService.
 */
package com.prirevik.fd.kotlin.module.goodsdetail.v5.tracker

import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.CommonClick
import com.prirevik.fd.bean.CommonImpressionItem
import com.prirevik.fd.module.address.v2.edit.TrackerClickModel
import com.prirevik.fd.statistic.StatisticServices
import com.prirevik.fd.utils.TrackerUtils

import java.util.Collections

class GoodsDetailTrackerManager(
    private val pageCode: String?,
    private val screenReferrer: String?,
    private val uri: String?) {

    companion object {
        //add to wishlist button
        const val ADD_TO_WISHLIST = "add_to_wishlist"

        const val DETAILS = "details"

        const val REVIEWS = "reviews"

        //more button clicked
        const val MORE_BUTTON = "more_button"

        const val CART = "cart"

        const val GOODS_REVIEW = "goods_review"

        const val TIPS = "tips"

        const val FLASH_SALE = "flash_sale"
    }

    /**
     * Keyed by the companion constants; only these eight names produce events from trackClick and
     * trackImpression.
     */
    private val trackerMap = mapOf(
        ADD_TO_WISHLIST to  TrackerClickModel(ADD_TO_WISHLIST, "navigation", "navigation"),
        DETAILS to TrackerClickModel(DETAILS, "detail_navigation", "detail_navigation"),
        REVIEWS to TrackerClickModel(REVIEWS, "detail_navigation", "detail_navigation"),
        MORE_BUTTON to TrackerClickModel(MORE_BUTTON, "detail_navigation", "detail_navigation"),
        CART to TrackerClickModel(CART, "detail_tabbar", "detail_tabbar"),
        GOODS_REVIEW to TrackerClickModel(GOODS_REVIEW, "goods_reviews", "goods_reviews"),
        TIPS to TrackerClickModel(TIPS, "goods_tips", "goods_tips"),
        FLASH_SALE to TrackerClickModel(FLASH_SALE, "detail_flash_sale", "detail_flash_sale")
    )

    /**
     * Inside run, listUri and listName come from the looked-up model, while pageCode,
     * screenReferrer and uri come from this manager; e.g. trackClick(CART) sends element "cart"
     * with the CART model's list values.
     */
    fun trackClick(elementName: String) {
        trackerMap[elementName]?.run {
            TrackerUtils.commonClick(
                commonProperties = AppCommon(pageCode = pageCode, screenReferrer = screenReferrer, uri = uri),
                clickProperties = CommonClick(
                    elementName, "", listUri = listUri, listName = listName, buttonPos = "button"
                )
            )
        }
    }

    fun trackImpression(elementName: String) {
        trackerMap[elementName]?.run {
            // The model's listUri and listName become pageCode and pageType, with null turned into
            // an empty string; the list holds one button-typed item.
            TrackerUtils.commonImpression(
                commonProperties = AppCommon(pageCode = pageCode, screenReferrer = screenReferrer, uri = uri),
                pageCode = listUri ?: "",
                pageType = listName ?: "",
                impressionsList = Collections.singletonList(
                    CommonImpressionItem(
                        elementName,
                        type = "button"
                    )
                )
            )
        }
    }

    /**
     * No map lookup happens here, so any name is forwarded, even one without a constant.
     */
    fun trackNewClick(elementName: String) {
        StatisticServices.getInstance().goodsDetailStatisticService.trackClick(elementName)
    }

    fun trackNewImpression(elementName: String) {
        StatisticServices.getInstance().goodsDetailStatisticService.trackImpression(elementName)
    }
}
