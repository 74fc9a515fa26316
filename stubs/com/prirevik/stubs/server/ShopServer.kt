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
    class Address(
        val address_id: Int = 0, val consignee: String = "", val tel: String = "", val address: String = "",
        val city: String = "", val country: String = "", var is_default: Int = 0
    )
    /** A week-push goods list: its categories, top banner and goods. */
    class GoodsList(val categories: List<String> = listOf(), var banner: List<Banner> = listOf(), val goods: List<Goods> = listOf())
    class Banner(val url: String = "", val href: String = "")
    class Goods(val goods_id: Int = 0, val name: String = "", val goods_thumb: String = "", val shop_price: String = "")
    class State(
        val users: List<User> = listOf(), val coupons: List<Coupon> = listOf(),
        /** The points adding an address earns. */
        val addressPoints: Int = 0,
        /** Week-push goods lists by plist type, and how many goods a page holds. */
        val goodsLists: Map<String, GoodsList> = mapOf(), val pageSize: Int = 10
    )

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
}
