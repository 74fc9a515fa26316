// Stand-in for the shop's HTTP API, which cannot be had here: a small server on the loopback address
// that answers the app's calls from state held in memory, seeded from stubs/seed.json. Start it on
// port 0 and point the app at baseUrl with the system property fd.api.base (KApi.BASE_URL).
package com.prirevik.stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.text.Charsets.UTF_8

class ShopServer(seed: File = File("stubs/seed.json"), port: Int = 0) {
    class User(
        val id: Int = 0, var points: Int = 0, var timeZone: String? = null, var systemTime: Long = 0, var systemNotify: String? = null,
        val addresses: MutableList<Address> = mutableListOf()
    )
    class Coupon(val id: Int = 0, val points: Int = 0)
    class BestSellingGoods(val goods_id: Int = 0, val name: String = "", val shop_price: String = "")
    class BestSellingCategory(val route_sn: String = "", val name: String = "", val is_flash_sale: Int = 0, val goods: List<BestSellingGoods> = listOf())
    class UserCoupon(val userId: Int = 0, val name: String = "", val code: String = "", val used: Boolean = false, val endTime: Long = 0)
    class State(val users: List<User> = listOf(), val coupons: List<Coupon> = listOf(), val bestSelling: List<BestSellingCategory> = listOf(),
                val userCoupons: List<UserCoupon> = listOf(), val issues: List<Issue> = listOf(), val faqs: List<Faq> = listOf(),
                val clearanceGoods: List<PointsGoods> = listOf(), val clearanceRules: String = "", val pointsGoods: List<PointsGoods> = listOf(),
                /** The points adding an address earns. */
                val addressPoints: Int = 0,
                /** Week-push goods lists by plist type, and how many goods a page holds. */
                val goodsLists: Map<String, GoodsList> = mapOf(), val pageSize: Int = 10)
    data class PointsGoods(
        val virtual_goods_id: Int = 0, val name: String = "", val goods_thumb: String = "", val shop_price: String? = null,
        val market_price: String? = null, val points: Int = 0, val isShoe: Boolean = false, val analysisExt: Map<String, Any>? = null
    )
    class Address(
        val address_id: Int = 0, val consignee: String = "", val tel: String = "", val address: String = "",
        val city: String = "", val country: String = "", var is_default: Int = 0
    )
    /** A week-push goods list: its categories, top banner and goods. */
    class GoodsList(val categories: List<String> = listOf(), var banner: List<Banner> = listOf(), val goods: List<Goods> = listOf())
    class Banner(val url: String = "", val href: String = "")
    class Goods(val goods_id: Int = 0, val name: String = "", val goods_thumb: String = "", val shop_price: String = "")

    /** What every call answers, as the app's BaseResponse reads it: code 1 is success. */
    class Reply(val code: Int = 1, val msg: String = "ok", val data: Any? = null, val flag: Boolean? = null)

    private val gson = Gson()
    val state: State = seed.reader().use { gson.fromJson(it, State::class.java) }

    /** The signed-in user: the first seeded one. */
    val user get() = state.users.first()

    /** Each path's handler, given the call's query and form fields; it runs holding the state's lock. */
    val handlers = mutableMapOf<String, (Map<String, String>) -> Reply>(
        "/points/exchange" to { f -> pointsExchange(f.getValue("coupon_id").toInt()) },
        "/rewards/page" to { f -> rewardsPage(f.getValue("time_zone"), f.getValue("system_time").toLong(), f.getValue("system_notify")) },
        "/home/best_selling/categories" to { _ -> bestSellingCategories() },
        "/home/best_selling/goods" to { f -> bestSellingGoods(f.getValue("route_sn")) },
        "/user/coupons" to { f -> userCoupons(f.getValue("state")) },
        "/issue/list" to { _ -> issueList() },
        "/faq/all" to { f -> allFaq(f.getValue("page").toInt(), f["faq_id"]) },
        "/points/clearance/goods" to { f -> goodsPage(state.clearanceGoods, "list_clearance", f, state.clearanceRules) },
        "/points/goods" to { f -> goodsPage(state.pointsGoods, "list_points", f, null) },
        "/address/list" to { _ -> Reply(data = mapOf("getPoint" to state.addressPoints.toString(), "list" to user.addresses)) },
        "/address/delete" to { f -> user.addresses.remove(address(f)); Reply() },
        "/address/setDefault" to { f -> address(f).let { a -> user.addresses.forEach { it.is_default = if (it === a) 1 else 0 } }; Reply() },
        "/products/category" to { f -> goodsList(f).let { Reply(data = mapOf("categories" to it.categories, "topBanner" to mapOf("banner" to it.banner))) } },
        "/products/activityPlist" to { f -> goodsPage(goodsList(f), f.getValue("after")) },
    )

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { answer(it) }
    }

    val baseUrl get() = "http://${http.address.address.hostAddress}:${http.address.port}/"

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    private fun answer(exchange: HttpExchange) = exchange.use {
        val handler = handlers[it.requestURI.path]
        val fields = fields(it.requestURI.rawQuery) + fields(it.requestBody.reader().readText())
        val reply = when (handler) {
            null -> Reply(0, "No call ${it.requestURI.path}")
            else -> synchronized(state) {
                try {
                    handler(fields)
                } catch (e: Exception) {
                    Reply(0, e.toString())
                }
            }
        }
        val body = gson.toJson(reply).toByteArray()
        it.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        it.sendResponseHeaders(if (handler == null) 404 else 200, body.size.toLong())
        it.responseBody.write(body)
    }

    private fun fields(encoded: String?) = encoded.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), UTF_8) to URLDecoder.decode(it.substringAfter('='), UTF_8)
    }

    /** Buys the coupon with the user's points: flag false, and nothing taken, when they are too few. */
    private fun pointsExchange(couponId: Int): Reply {
        val coupon = state.coupons.find { it.id == couponId } ?: return Reply(0, "No coupon $couponId")
        if (user.points < coupon.points) return Reply(msg = "Not enough points", data = user.points, flag = false)
        user.points -= coupon.points
        return Reply(data = user.points, flag = true)
    }

    private fun address(f: Map<String, String>) = f.getValue("address_id").toInt().let { id ->
        user.addresses.find { it.address_id == id } ?: error("No address $id")
    }

    private fun goodsList(f: Map<String, String>) = f.getValue("plist_type").let { state.goodsLists[it] ?: error("No goods list '$it'") }

    /** The page of goods after the cursor (the count of goods before it; "" for the first page). */
    private fun goodsPage(list: GoodsList, after: String): Reply {
        val from = if (after.isEmpty()) 0 else after.toInt()
        val page = list.goods.drop(from).take(state.pageSize)
        val cursors = mapOf("after" to (from + page.size).toString())
        return Reply(data = mapOf("productsList" to mapOf("data" to page, "paging" to mapOf("cursors" to cursors))))
    }

    /** Keeps what the device sent for the rewards page and answers it with the user's points. */
    private fun rewardsPage(timeZone: String, systemTime: Long, systemNotify: String): Reply {
        user.timeZone = timeZone
        user.systemTime = systemTime
        user.systemNotify = systemNotify
        return Reply(data = mapOf("timeZone" to timeZone, "systemTime" to systemTime, "systemNotify" to systemNotify, "points" to user.points))
    }

    /** The home page's best-selling categories, without their goods. */
    private fun bestSellingCategories() = Reply(data = mapOf("categoryList" to state.bestSelling.map {
        mapOf("route_sn" to it.route_sn, "name" to it.name, "is_flash_sale" to it.is_flash_sale)
    }))

    /** The goods of the category routeSn; all categories' goods for an empty routeSn. */
    private fun bestSellingGoods(routeSn: String): Reply {
        val categories = state.bestSelling.filter { routeSn.isEmpty() || it.route_sn == routeSn }
        if (categories.isEmpty()) return Reply(0, "No category $routeSn")
        return Reply(data = categories.flatMap { it.goods })
    }

    /** The user's coupons in one state: unused ones are neither used nor past their end time (epoch seconds). */
    private fun userCoupons(which: String): Reply {
        val now = System.currentTimeMillis() / 1000
        val (unused, spent) = state.userCoupons.filter { it.userId == user.id }.partition { !it.used && it.endTime > now }
        return when (which) {
            "unused" -> Reply(data = unused)
            "used_expired" -> Reply(data = spent)
            else -> Reply(0, "No coupon state $which")
        }
    }

    /**
     * Page f["page"] (from 1) of goods, f["page_size"] a page, each with its picture's address on this
     * server and its place in the list for tracking; has_more while goods follow the page.
     */
    private fun goodsPage(goods: List<PointsGoods>, listType: String, f: Map<String, String>, rules: String?): Reply {
        val page = f.getValue("page").toInt()
        val pageSize = f.getValue("page_size").toInt()
        val from = ((page - 1) * pageSize).coerceIn(0, goods.size)
        val to = (from + pageSize).coerceAtMost(goods.size)
        val list = goods.subList(from, to).mapIndexed { i, g ->
            g.copy(goods_thumb = baseUrl + g.goods_thumb, analysisExt = mapOf("list_uri" to listType, "list_type" to listType, "page_position" to i + 1,
                "absolute_position" to from + i + 1, "page_size" to pageSize, "page_no" to page))
        }
        return Reply(data = mapOf("goods_list" to list, "has_more" to (to < goods.size), "rules" to rules))
    }
}
