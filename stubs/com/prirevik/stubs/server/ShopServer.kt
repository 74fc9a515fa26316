// Stand-in for the shop's HTTP API, which cannot be had here: a small server on the loopback address
// that answers the app's calls from state held in memory, seeded from stubs/seed.json. Start it on
// port 0 and point the app at baseUrl with the system property fd.api.base (KApi.BASE_URL).
package com.prirevik.stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
        val addresses: MutableList<Address> = mutableListOf(),
        var email: String? = null, var password: String? = null, var addressCount: Int = 0, var facebookId: String? = null, var googleId: String? = null
    )
    class Coupon(val id: Int = 0, val points: Int = 0)
    class BestSellingGoods(val goods_id: Int = 0, val name: String = "", val shop_price: String = "")
    class BestSellingCategory(val route_sn: String = "", val name: String = "", val is_flash_sale: Int = 0, val goods: List<BestSellingGoods> = listOf())
    class UserCoupon(val userId: Int = 0, val name: String = "", val code: String = "", val used: Boolean = false, val endTime: Long = 0)
    class State(val users: MutableList<User> = mutableListOf(), val coupons: List<Coupon> = listOf(), val bestSelling: List<BestSellingCategory> = listOf(),
                val userCoupons: List<UserCoupon> = listOf(), val issues: List<Issue> = listOf(), val faqs: List<Faq> = listOf(),
                val clearanceGoods: List<PointsGoods> = listOf(), val clearanceRules: String = "", val pointsGoods: List<PointsGoods> = listOf(),
                /** The points adding an address earns. */
                val addressPoints: Int = 0,
                /** Week-push goods lists by plist type, and how many goods a page holds. */
                val goodsLists: Map<String, GoodsList> = mapOf(), val pageSize: Int = 10,
                val goods: List<Goods> = listOf(), val cart: MutableList<CartRow> = mutableListOf(), val tasks: List<Task> = listOf(),
                val freeShipping: JsonObject? = null, val copyWriting: Map<String, Notice> = mapOf(), val thirdPartySwitch: List<String> = listOf())
    data class PointsGoods(
        val virtual_goods_id: Int = 0, val name: String = "", val goods_thumb: String = "", val shop_price: String? = null,
        val market_price: String? = null, val points: Int = 0, val isShoe: Boolean = false, val analysisExt: Map<String, Any>? = null
    )
    class Address(
        val address_id: Int = 0, val consignee: String = "", val tel: String = "", val address: String = "",
        val city: String = "", val country: String = "", var is_default: Int = 0
    )
    /** A week-push goods list: its categories, top banner and goods. */
    class GoodsList(val categories: List<String> = listOf(), var banner: List<Banner> = listOf(), val goods: List<PushGoods> = listOf())
    class Banner(val url: String = "", val href: String = "")
    class PushGoods(val goods_id: Int = 0, val name: String = "", val goods_thumb: String = "", val shop_price: String = "")

    /** One size and colour of a goods: its price, stock and sale state. */
    class Sku(
        val size_id: Int = 0, val color_id: Int = 0, var stock: Int = 0, val shop_price: String = "", val origin_shop_price: String? = null,
        val market_price: String? = null, val isClearanceSale: Boolean = false, var is_on_sale: Boolean = true
    )

    /** A goods: its own fields as the app reads them, with its colours, sizes and SKUs (skuInfo). */
    class Goods(val virtual_goods_id: Int = 0, val colors: List<JsonObject> = listOf(), val sizes: List<JsonObject> = listOf(), val skuInfo: List<Sku> = listOf(), val fields: JsonObject = JsonObject())
    class CartRow(val rec_id: Int = 0, val virtual_goods_id: Int = 0, var color_id: Int = 0, var size_id: Int = 0, var goods_number: Int = 1, val isGift: Boolean = false)

    /** A points task an action completes once, e.g. the first add to cart. */
    class Task(val event: String = "", val points: Int = 0, val title: String = "", val content: String = "", var done: Boolean = false)
    class Notice(val id: String = "", val content: String = "")

    /** What every call answers, as the app's BaseResponse reads it: code 1 is success. */
    class Reply(val code: Int = 1, val msg: String = "ok", val data: Any? = null, val flag: Boolean? = null)

    private val gson = Gson()
    val state: State = seed.reader().use { gson.fromJson(it, State::class.java) }

    /** The signed-in user: the first seeded one. */
    val user get() = state.users.first()

    /** Who signed in last on the device, if anyone. */
    var signedIn: User? = null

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
        "/goods/info4add2cart" to { f -> goodsInfo(f.getValue("virtual_goods_id").toInt()) },
        "/cart/add" to { f -> add2Cart(f.getValue("virtual_goods_id").toInt(), f.getValue("goods_number").toInt(), f.getValue("select")) },
        "/cart/update" to { f ->
            updateCart(f.getValue("rec_id").toInt(), f.getValue("goods_number").toInt(), f.getValue("color_id").toInt(), f.getValue("size_id").toInt())
        },
        "/cart/info" to { _ -> cartInfo() },
        "/user/login" to { f -> login(f.getValue("email"), f.getValue("password")) },
        "/user/register" to { f -> register(f.getValue("email"), f.getValue("password")) },
        "/user/facebookLogin" to { f -> thirdPartyLogin(f.getValue("id"), f["email"], { it.facebookId }) { u, id -> u.facebookId = id } },
        "/user/googleLogin" to { f -> thirdPartyLogin(f.getValue("id"), f["email"], { it.googleId }) { u, id -> u.googleId = id } },
        "/common/copyWriting" to { f -> state.copyWriting[f.getValue("type")]?.let { Reply(data = it) } ?: Reply(0, "No notice ${f["type"]}") },
        "/common/thirdPartySwitch" to { _ -> Reply(data = state.thirdPartySwitch) },
    )

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { answer(it) }
    }

    val baseUrl: String get() = "http://${http.address.address.hostAddress}:${http.address.port}/"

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
        // Seeded pictures ("images/...") are served from here, so the app loads them from no other host.
        val body = gson.toJson(reply).replace("\"images/", "\"${baseUrl}images/").toByteArray()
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
     * Page f["page"] (from 1) of goods, f["page_size"] a page, each with its place in the list for
     * tracking; has_more while goods follow the page.
     */
    private fun goodsPage(goods: List<PointsGoods>, listType: String, f: Map<String, String>, rules: String?): Reply {
        val page = f.getValue("page").toInt()
        val pageSize = f.getValue("page_size").toInt()
        val from = ((page - 1) * pageSize).coerceIn(0, goods.size)
        val to = (from + pageSize).coerceAtMost(goods.size)
        val list = goods.subList(from, to).mapIndexed { i, g ->
            g.copy(analysisExt = mapOf("list_uri" to listType, "list_type" to listType, "page_position" to i + 1,
                "absolute_position" to from + i + 1, "page_size" to pageSize, "page_no" to page))
        }
        return Reply(data = mapOf("goods_list" to list, "has_more" to (to < goods.size), "rules" to rules))
    }

    private fun goods(virtualGoodsId: Int) = state.goods.find { it.virtual_goods_id == virtualGoodsId } ?: error("No goods $virtualGoodsId")

    private fun sells(goods: Goods, sku: Sku) = goods.fields["isOnSale"]?.asString == "1" && sku.is_on_sale && sku.stock > 0

    /** The goods as the add-to-cart dialog shows it; prices in the user's currency are the US dollar ones. */
    private fun goodsInfo(virtualGoodsId: Int): Reply {
        val goods = goods(virtualGoodsId)
        val product = goods.fields.deepCopy().apply {
            addProperty("virtual_goods_id", virtualGoodsId)
            add("skuInfo", gson.toJsonTree(goods.skuInfo))
            addProperty("shop_price_exchange", get("shop_price")?.asString)
            addProperty("origin_shop_price_exchange", get("shop_price")?.asString)
            addProperty("market_price_exchange", get("market_price")?.asString)
        }
        return Reply(data = mapOf(
            "product" to product, "color_style" to mapOf("attrList" to goods.colors), "size_style" to mapOf("attrList" to goods.sizes),
            "selectSkuByDefault" to (goods.fields["selectSkuByDefault"]?.asBoolean ?: false), "freeShippingBaseInfo" to state.freeShipping
        ))
    }

    /**
     * Adds number of the SKU picked in select ({"select":{"color":"12","size":"21"}}) as a new cart row:
     * code 10117 when the SKU does not sell; the first add also completes the add-to-cart points task.
     */
    private fun add2Cart(virtualGoodsId: Int, number: Int, select: String): Reply {
        val pick = JsonParser.parseString(select).asJsonObject.getAsJsonObject("select")
        val color = pick["color"].asString.toInt()
        val size = pick["size"].asString.toInt()
        checkSku(virtualGoodsId, color, size, number)?.let { return it }
        val row = CartRow((state.cart.maxOfOrNull { it.rec_id } ?: 0) + 1, virtualGoodsId, color, size, number)
        state.cart.add(row)
        val task = state.tasks.find { it.event == "add_to_cart" && !it.done }?.also {
            it.done = true
            (signedIn ?: user).points += it.points
        }
        return Reply(data = mapOf(
            "rec_id" to row.rec_id, "points" to (task?.points ?: 0), "event" to task?.event,
            "pointsTaskPopup" to task?.let { mapOf("title" to it.title, "content" to it.content) }
        ))
    }

    /** Why the SKU cannot go into the cart, or null when it can. */
    private fun checkSku(virtualGoodsId: Int, color: Int, size: Int, number: Int): Reply? {
        val goods = goods(virtualGoodsId)
        val sku = goods.skuInfo.find { it.color_id == color && it.size_id == size } ?: return Reply(0, "No such size and color")
        return when {
            !sells(goods, sku) -> Reply(10117, "Sold out")
            number !in 1..sku.stock -> Reply(0, "Only ${sku.stock} left")
            else -> null
        }
    }

    private fun updateCart(recId: Int, number: Int, color: Int, size: Int): Reply {
        val row = state.cart.find { it.rec_id == recId } ?: return Reply(0, "No cart row $recId")
        checkSku(row.virtual_goods_id, color, size, number)?.let { return it }
        row.color_id = color
        row.size_id = size
        row.goods_number = number
        return Reply(data = mapOf<String, Any>())
    }

    private fun cartInfo() = Reply(data = mapOf("goodsList" to state.cart.map { row ->
        val goods = goods(row.virtual_goods_id)
        fun name(styles: List<JsonObject>, id: Int) = styles.find { it["style_id"].asInt == id }?.get("value")?.asString
        mapOf(
            "rec_id" to row.rec_id, "name" to goods.fields["name"]?.asString, "color" to name(goods.colors, row.color_id),
            "size" to name(goods.sizes, row.size_id), "goods_number" to row.goods_number.toString(), "isGift" to row.isGift,
            "shop_price" to goods.skuInfo.find { it.color_id == row.color_id && it.size_id == row.size_id }?.shop_price
        )
    }))

    private fun signIn(user: User): Reply {
        signedIn = user
        return Reply(data = mapOf("token" to "token-${user.id}", "user_id" to user.id.toString(), "email" to user.email, "address_count" to user.addressCount))
    }

    private fun login(email: String, password: String): Reply {
        val user = state.users.find { it.email.equals(email, ignoreCase = true) } ?: return Reply(0, "No account for $email")
        return if (user.password == password) signIn(user) else Reply(0, "Incorrect password")
    }

    private fun register(email: String, password: String): Reply = when {
        email.isBlank() || password.length < 6 -> Reply(0, "Enter an email and a password of 6 characters or more")
        state.users.any { it.email.equals(email, ignoreCase = true) } -> Reply(0, "$email is already registered")
        else -> signIn(User(state.users.maxOf { it.id } + 1, email = email, password = password).also { state.users.add(it) })
    }

    /** Signs in the user holding this outside account, else the one with its email, else a new one. */
    private fun thirdPartyLogin(id: String, email: String?, idOf: (User) -> String?, link: (User, String) -> Unit): Reply {
        val user = state.users.find { idOf(it) == id } ?: state.users.find { email != null && it.email.equals(email, ignoreCase = true) }
            ?: User(state.users.maxOf { it.id } + 1, email = email).also { state.users.add(it) }
        link(user, id)
        return signIn(user)
    }
}
