/*
 * Gives list adapters one listener type whose methods have default bodies, so an implementer
 * overrides only the taps it needs.
 */
package com.prirevik.fd.base.adapter

import android.content.Context
import android.view.View
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.utils.KActivityUtils

/**
 * Holds the click listener that list adapters hand each tap to.
 */
object BaseAdapter {
    interface ClickListener {
        fun onSingleClick(data: Any, pos: Int, isSelected: Boolean) {}

        /**
         * A goods row tapped: opens its goods detail.
         */
        fun goodsClick(context: Context, view: View?, goods: Goods, position: Int) {
            // Only an isOnSale of exactly "1" passes true; null or any other value passes false.
            KActivityUtils.toGoodsDetailAty(
                context, goods.virtual_goods_id, goods.goods_thumb, goods.isShoe, view, null, goods.isOnSale == "1", false, null, ""
            )
        }
    }
}
