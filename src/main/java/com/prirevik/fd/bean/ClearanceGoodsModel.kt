/*
 * Holds clearance goods, which add a points price to Goods, and the generic paged list their pages
 * come in.
 */
package com.prirevik.fd.bean

/**
 * A goods of the points clearance page: its price in money and points.
 */
class ClearanceGoodsModel : Goods() {
    var points: Int = 0

    /**
     * Whether the price takes more than one line; null until the row has measured it.
     */
    var fillLine: Boolean? = null
}

/**
 * One page of a goods list; rules is the page's rules text.
 */
class GoodsPageData<M>(val goods_list: List<M>, val has_more: Boolean, val rules: String?)
