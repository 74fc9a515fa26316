/*
 * Builds the home page's best-selling tracking events and hands them to TrackerUtils, with the
 * page code as page and the screen referrer and uri from the caller. Impression positions are
 * zero-based list indexes, so the third tab reports position "2".
 */
package com.prirevik.fd.kotlin.module.home

import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.BestSellingCategory
import com.prirevik.fd.bean.CommonClick
import com.prirevik.fd.bean.CommonImpressionItem
import com.prirevik.fd.utils.TrackerUtils

/**
 * The home page's tracking events.
 */
object HomeTrackManager {
    private const val PAGE_CODE = "homepage"
    /**
     * Used as the impression list name and as the click's element and list name, so tab
     * impressions and tab clicks share one key.
     */
    private const val LIST_NAME = "best_selling_cat"

    /** The best-selling category tabs were shown. */
    fun trackBestSellingCatListImpressionEvent(screenReferrer: String, uri: String, list: List<BestSellingCategory>) =
        TrackerUtils.commonImpression(AppCommon(PAGE_CODE, screenReferrer, uri), PAGE_CODE, LIST_NAME,
            list.mapIndexed { i, it -> CommonImpressionItem(name = it.route_sn, position = "$i", listName = LIST_NAME) })

    /** The best-selling category routeSn was selected. */
    fun trackBestSellingCatSelectedClickEvent(screenReferrer: String?, uri: String, routeSn: String) =
        TrackerUtils.commonClick(AppCommon(PAGE_CODE, screenReferrer, uri),
            CommonClick(elementName = LIST_NAME, elementContent = routeSn, listName = LIST_NAME))
}
