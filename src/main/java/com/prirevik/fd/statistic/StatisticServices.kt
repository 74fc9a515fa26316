/*
 * Holds one shared set of tracking services. Kotlin reaches it as instance, and Java reaches it
 * through the static field or getInstance(); the private constructor keeps it to that one object.
 * Each service logs a fixed event name together with the arguments it gets.
 */
package com.prirevik.fd.statistic

import com.prirevik.stubs.analytics.AnalyticsLog

/**
 * The app's statistic services, one per page area, sending to the outside analytics service.
 */
class StatisticServices private constructor() {

    val goodsDetailStatisticService = GoodsDetailStatisticService()

    private val weekPushStaticsService = WeekPushStaticsService()

    fun getWeekPushStaticsService() = weekPushStaticsService

    class GoodsDetailStatisticService {
        fun trackClick(name: String) = AnalyticsLog.log("goods_detail_click", name)

        fun trackImpression(name: String) = AnalyticsLog.log("goods_detail_impression", name)
    }

    class WeekPushStaticsService {
        fun personalImpressionEvent(name: String, page: String) = AnalyticsLog.log("week_push_impression", name, page)
    }

    companion object {
        @JvmField
        val instance = StatisticServices()

        @JvmStatic
        fun getInstance() = instance
    }
}
