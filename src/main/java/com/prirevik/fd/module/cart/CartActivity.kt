/*
 * Loads the cart once when the page starts and renders it as plain text lines; cartLines is shared
 * with checkout, which passes it a filtered set of rows.
 */
package com.prirevik.fd.module.cart

import com.prirevik.fd.R
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.bean.CartGoodsData
import com.prirevik.fd.databinding.ActivityLinesBinding
import com.prirevik.fd.extensions.parse2Float
import com.prirevik.fd.extensions.parse2Int
import com.prirevik.fd.extensions.runWithContext
import com.prirevik.fd.utils.CommonUtil
import com.trello.rxlifecycle2.android.ActivityEvent

/** The cart page: every cart row and the total. */
class CartActivity : BaseUI<ActivityLinesBinding>() {
    override fun getLayoutId() = R.layout.activity_lines

    override fun doTransaction() {
        mBinding.tvTitle.setText(R.string.app_cart_title)
        KApi.instance.netPageService.getCartInfoV3().runWithContext(this, ActivityEvent.DESTROY, { _, msg -> CommonUtil.ToastS(msg) }) {
            mBinding.tvLines.text = cartLines(it.goodsList.orEmpty())
        }
    }
}

/** One line per row (name, colour / size, quantity, price), then the total. */
internal fun cartLines(rows: List<CartGoodsData.Item>): String {
    // Price times quantity per row, where a price that does not parse counts as 0; prices 12.5 and
    // 3 with quantities 2 and 1 give 28.0.
    val total = rows.sumOf { it.shop_price.parse2Float(0f).toDouble() * it.goods_number.parse2Int() }
    // postfix adds a line break before the total even with no rows, so an empty cart shows an
    // empty first line and then the total.
    return rows.joinToString("\n", postfix = "\n") {
        "${it.name} ${it.color} / ${it.size} x${it.goods_number} ${CommonUtil.formatDollarRule(it.shop_price)}"
    } + CommonUtil.getString(R.string.app_cart_total).format(CommonUtil.formatDollarRule(total.toString()))
}
