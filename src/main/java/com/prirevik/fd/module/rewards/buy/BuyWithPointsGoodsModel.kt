/*
 * Model and click-listener types for the buy-with-points list; points stays 0 until it is set.
 */
package com.prirevik.fd.module.rewards.buy

import com.prirevik.fd.base.adapter.BaseAdapter
import com.prirevik.fd.bean.Goods

/**
 * A goods bought with points: the points it costs.
 */
class BuyWithPointsGoodsModel : Goods() {
    var points: Int = 0
}

/**
 * A tapped row opens its goods detail.
 */
class BuyWithPointsClickEvent : BaseAdapter.ClickListener
