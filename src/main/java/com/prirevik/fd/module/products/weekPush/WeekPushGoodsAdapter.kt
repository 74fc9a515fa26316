/*
 * Builds week-push goods rows. The adapter takes its view-type map as given, each
 * WeekPushGoodsItemVM fills one row from a Goods, and weekPushGoodsItemFactory makes a new VM on
 * every call.
 */
package com.prirevik.fd.module.products.weekPush

import android.util.SparseArray
import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.BaseRecyclerViewAdapter
import com.prirevik.fd.base.vm.BaseRecyclerViewVM
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.RecyclerViewVHMapModel
import com.prirevik.fd.databinding.ItemWeekPushGoodsBinding
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.PictureUtil

class WeekPushGoodsAdapter(map: SparseArray<RecyclerViewVHMapModel>) : BaseRecyclerViewAdapter<Goods>(map)

/**
 * A week-push goods row (item_week_push_goods): picture, name and price.
 */
class WeekPushGoodsItemVM : BaseRecyclerViewVM<Goods>() {
    var goods: Goods? = null
    var price: CharSequence = ""

    override fun bind(data: Goods, position: Int) {
        goods = data
        // For example, shop_price "9.9" gives "US$9.90"; an unreadable price is shown as it came.
        price = CommonUtil.formatDollarRule(data.shop_price)
        // The cast holds only when this VM is bound to item_week_push_goods. The color_f5f5f5
        // resource shows while the picture loads and also if the load fails.
        PictureUtil.loadImageWithoutCircle(
            context, data.goods_thumb, R.color.color_f5f5f5, (viewDataBinding as ItemWeekPushGoodsBinding).weekPushGoodsImg
        )
    }
}

val weekPushGoodsItemFactory: () -> BaseRecyclerViewVM<*> = { WeekPushGoodsItemVM() }
