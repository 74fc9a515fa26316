/*
 * Holds the goods model and its parts: SKUs, colour and size attributes, gallery pictures, size
 * measurements and the list position used for tracking. The plain fields are filled from the
 * server's answer, and the observables are filled by refreshStatus. Subclasses such as
 * ClearanceGoodsModel add their own fields.
 */
package com.prirevik.fd.bean

import androidx.databinding.ObservableBoolean

/**
 * A goods as the shop's lists and the add-to-cart dialog show it. The k* observables are the dialog's
 * view state, worked out from the rest by refreshStatus.
 */
open class Goods : BaseRecyclerViewModel() {
    var goods_id: Int? = null
    var virtual_goods_id: Int = 0
    var cat_id: String? = null
    var name: String? = null
    var goods_thumb: String? = null
    var goods_img: String? = null
    var shop_price: String? = null
    var market_price: String? = null
    var shop_price_exchange: String? = null
    var origin_shop_price_exchange: String? = null
    var market_price_exchange: String? = null
    var isShoe: Boolean = false
    /**
     * A string: only "1" counts as on sale in refreshStatus.
     */
    var isOnSale: String? = null
    var isClearanceSale: Boolean = false
    var isDullOfSale: Boolean = false
    var is_surprise_gift: Boolean = false
    var is_surprise_gift_expired: Boolean = false
    var skuInfo: List<SkuBean>? = null
    var commentAvgSize: String? = null
    var elasticity: String? = null
    var lowSkuAmount: String? = null
    var picture_group: String? = null
    var picture_batch: String? = null
    var analysisExt: AnalysisExt = AnalysisExt()

    /**
     * These are nullable vars, so refreshStatus uses safe calls and does nothing for an observable
     * set to null.
     */
    var kNotOnSale: ObservableBoolean? = ObservableBoolean(false)
    var kIsGoodsStyleHasData: ObservableBoolean? = ObservableBoolean(false)
    var isClearanceSaleOrDullOfSale: ObservableBoolean? = ObservableBoolean(false)

    /**
     * Prefers the full image and falls back to the thumbnail; it is null only when both are.
     */
    fun goodsImgScr(): String? = goods_img ?: goods_thumb
}

/**
 * Where a goods sat in the list it was shown in, for tracking its clicks.
 */
class AnalysisExt {
    var list_uri: String? = null
    var list_type: String? = null
    var page_position: Int = 0
    var absolute_position: Int = 0
    var page_size: Int = 0
    var page_no: Int = 0
    var element_id: String? = null
    var element_url: String? = null

    /**
     * Answers only list_uri and list_type by key; any other key, including the other fields'
     * names, gives null.
     */
    fun get(key: String): Any? = when (key) {
        "list_uri" -> list_uri
        "list_type" -> list_type
        else -> null
    }
}

/**
 * One SKU: a size and colour pair with its prices, stock and sale state.
 */
class SkuBean {
    var size_id: Int = 0
    var color_id: Int = 0
    var stock: Int = 0
    var shop_price: String? = null
    var origin_shop_price: String? = null
    var market_price: String? = null
    /**
     * Nullable, unlike Goods' flags of the same names, so readers must handle null.
     */
    var isClearanceSale: Boolean? = false
    var isDullOfSale: Boolean? = false
    /**
     * Private, with its own getter and setter; it stays true unless set_on_sale(false) is called.
     */
    private var is_on_sale: Boolean = true

    fun isOnSale() = is_on_sale

    fun set_on_sale(onSale: Boolean) {
        is_on_sale = onSale
    }
}

/**
 * A colour or a size of a goods.
 */
class StyleAttr {
    var style_id: Int = 0
    var value: String = ""
    var attr_value: String? = null
    var rgb: String? = null
    var img64: String? = null
    var isShow: Boolean = true
    var isGroupSize: Boolean = false
    var gallery: List<GoodsGallery>? = null
    var size_data_update: List<SizeDetailModel>? = null
}

class GoodsGallery(
    val img_id: Int,
    val goods_id: Int,
    val img_url: String?,
    val img_desc: String?,
    val thumb_url: String?,
    val img_full_url: String?
) {
    /**
     * Prefers img_full_url and falls back to img_url; it is null only when both are.
     */
    fun imgScr(): String? = img_full_url ?: img_url
}

/**
 * One line of a size's measurements.
 */
class SizeDetailModel : BaseRecyclerViewModel() {
    var name: String? = null
    var value: String? = null
    var isEnd: Boolean = false
}
