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
        var email: String? = null, var password: String? = null, var addressCount: Int = 0, var facebookId: String? = null, var googleId: String? = null
    )
    class Coupon(val id: Int = 0, val points: Int = 0)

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
    class State(
        val users: MutableList<User> = mutableListOf(), val coupons: List<Coupon> = listOf(), val goods: List<Goods> = listOf(),
        val cart: MutableList<CartRow> = mutableListOf(), val tasks: List<Task> = listOf(), val freeShipping: JsonObject? = null,
        val copyWriting: Map<String, Notice> = mapOf(), val thirdPartySwitch: List<String> = listOf()
    )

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

    /** Keeps what the device sent for the rewards page and answers it with the user's points. */
    private fun rewardsPage(timeZone: String, systemTime: Long, systemNotify: String): Reply {
        user.timeZone = timeZone
        user.systemTime = systemTime
        user.systemNotify = systemNotify
        return Reply(data = mapOf("timeZone" to timeZone, "systemTime" to systemTime, "systemNotify" to systemNotify, "points" to user.points))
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
