/*
 * Answers the goods dialog's SKU questions by scanning skuInfo on each call, with nothing cached,
 * so results always follow the list as given. Every sale check goes through sells, so a false
 * goods-level isOnSale turns every SKU off at once, and cheapest chooses only among SKUs that
 * sell. A null skuInfo acts as an empty list: lookups give null, checks give false, and the
 * cheapest size falls back to 0.
 */
package com.prirevik.fd.kotlin.module.goodsdetail.v4

import com.prirevik.fd.R
import com.prirevik.fd.bean.SkuBean
import com.prirevik.fd.utils.CommonUtil

/**
 * The SKU rules of one goods: a SKU sells when the goods is on sale, the SKU itself is on sale and it
 * has stock. Style ids come as strings, as the dialog holds them ("0" for none chosen).
 */
class SkuHelper(private val skuInfo: List<SkuBean>?, private val isOnSale: Boolean) {

    /** The SKU of this size and colour, if the goods has it. */
    fun getSkuBeanBySizeAndColor(sizeStyleId: String, colorStyleId: String): SkuBean? =
        skuInfo?.firstOrNull { it.size_id.toString() == sizeStyleId && it.color_id.toString() == colorStyleId }

    /** Whether the SKU of this size and colour sells; false when there is none. */
    fun getSkuIsOnSaleNew(sizeStyleId: String, colorStyleId: String): Boolean =
        getSkuBeanBySizeAndColor(sizeStyleId, colorStyleId)?.let { sells(it) } == true

    /** Whether any size of this colour sells. */
    fun allSizeIsOnSale(colorStyleId: String): Boolean =
        skuInfo.orEmpty().any { it.color_id.toString() == colorStyleId && sells(it) }

    /** Whether some SKU of this colour is on clearance. */
    fun isClearanceColor(styleId: Int): Boolean =
        skuInfo.orEmpty().any { it.color_id == styleId && it.isClearanceSale == true }

    /** The colour of the cheapest SKU that sells, or null when none sells. */
    fun cheapestColorId(): String? = cheapest(skuInfo.orEmpty())?.color_id?.toString()

    /** The size of the cheapest SKU of this colour that sells, or 0 when none sells. */
    fun getCheapestSizeByColor(colorStyleId: Int): Int =
        cheapest(skuInfo.orEmpty().filter { it.color_id == colorStyleId })?.size_id ?: 0

    /**
     * The stock line of the chosen SKU, handed to callback as (colour, text, visible): sold out when it
     * does not sell, "only N left" when its stock is under lowSkuAmount, else hidden; hidden too while
     * no size is chosen (sizeStyleId empty). The names and showInStock are not part of the line.
     */
    @Suppress("UNUSED_PARAMETER")
    fun initStockStrAndColor(
        sizeStyleId: String, sizeValue: String, colorStyleId: String, colorValue: String,
        lowSkuAmount: Int, showInStock: Boolean, callback: (colorRes: Int, content: CharSequence?, visible: Boolean) -> Unit
    ) {
        // An empty size id skips the lookup, so choosing a colour alone never yields a SKU, and
        // the when below then hides the line.
        val sku = if (sizeStyleId.isEmpty()) null else getSkuBeanBySizeAndColor(sizeStyleId, colorStyleId)
        when {
            sku == null -> callback(R.color.color_222222, null, false)
            !sells(sku) -> callback(R.color.color_red, CommonUtil.getText(R.string.app_common_sold_out), true)
            // Example: stock 3 with lowSkuAmount 5 shows red with 3 formatted into the string,
            // while stock 5 falls through to hidden; stock 0 never gets here because sells needs
            // stock above zero.
            sku.stock < lowSkuAmount -> callback(R.color.color_red, CommonUtil.getString(R.string.app_sku_only_left).format(sku.stock), true)
            else -> callback(R.color.color_222222, null, false)
        }
    }

    /**
     * All three must hold; a SKU with stock still does not sell when the goods as a whole is off
     * sale.
     */
    private fun sells(sku: SkuBean) = isOnSale && sku.isOnSale() && sku.stock > 0

    /**
     * A price that is null or not a number ranks last as Double.MAX_VALUE, so it wins only when no
     * priced SKU sells; on a tie minByOrNull keeps the first in list order.
     */
    private fun cheapest(skus: List<SkuBean>) =
        skus.filter { sells(it) }.minByOrNull { it.shop_price?.toDoubleOrNull() ?: Double.MAX_VALUE }
}
