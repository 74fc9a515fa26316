/*
 * Holds the data of the add-to-cart flow: the dialog's goods info, the answer to an add and the
 * cart rows. It also holds a placeholder alpha model and the extension that works out a goods'
 * sale flags. CommonPlaceholderModel drives its ObservableFloat from a ValueAnimator, and
 * startBreathing always releases any earlier animator first.
 */
package com.prirevik.fd.bean

import android.animation.ValueAnimator
import androidx.databinding.ObservableFloat

/**
 * What the add-to-cart dialog shows of a goods: the goods with its SKUs, its colours and sizes.
 */
class GoodsDetailMiniInfo {
    var product: Goods? = null
    var freeShippingBaseInfo: FreeShippingBaseInfo? = null
    var selectSkuByDefault: Boolean? = null
    var color_style: StyleList? = null
    var size_style: StyleList? = null
}

/** A goods' colours, or its sizes. */
class StyleList {
    var attrList: List<StyleAttr>? = null
}

/** Whether the user's country ships free, and from what order amount. */
class FreeShippingBaseInfo {
    var countryFreeShipping: Boolean = false
    var basePrice: String? = null
}

/** The answer to an add to cart: the new cart row, and the points task the add completed, if any. */
class DataBean {
    var rec_id: Int = 0
    var points: Int = 0
    var pointsTaskPopup: PointsTaskPopup? = null
    var event: String? = null
}

class PointsTaskPopup {
    var title: String? = null
    var content: String? = null
}

/** The cart's rows. */
class CartGoodsData {
    var goodsList: List<Item>? = null

    class Item {
        var rec_id: Int = 0
        var name: String? = null
        var color: String? = null
        var size: String? = null
        var goods_number: String? = null
        var shop_price: String? = null
        var isGift: Boolean = false
    }
}

/**
 * The alpha of a loading placeholder, breathing between 1 and 0.3 until released, then 0.
 */
class CommonPlaceholderModel {
    val alphaChangeObs = ObservableFloat(1f)
    private var animator: ValueAnimator? = null

    fun startBreathing() {
        // Releasing first cancels a running animator, so two calls never leave two animators
        // writing the same alpha.
        releaseBreathing()
        alphaChangeObs.set(1f)
        // Each leg takes 800 ms, so a full breath from 1 down to 0.3 and back takes 1600 ms,
        // repeated until released.
        animator = ValueAnimator.ofFloat(1f, 0.3f).apply {
            duration = 800
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { alphaChangeObs.set(it.animatedValue as Float) }
            start()
        }
    }

    fun releaseBreathing() {
        animator?.cancel()
        animator = null
        // The alpha is set to 0, not 1, so after release the placeholder is hidden rather than
        // left fully opaque.
        alphaChangeObs.set(0f)
    }
}

/**
 * Works the goods' sale flags out from its fields: not on sale unless isOnSale is "1"; clearance or
 * dull of sale.
 */
fun Goods.refreshStatus() {
    // kNotOnSale is true for null or any value other than "1", so a goods with no isOnSale reads
    // as off sale; a null observable is skipped.
    kNotOnSale?.set(isOnSale != "1")
    isClearanceSaleOrDullOfSale?.set(isClearanceSale || isDullOfSale)
}
