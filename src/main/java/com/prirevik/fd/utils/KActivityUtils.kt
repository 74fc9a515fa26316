package com.prirevik.fd.utils

import android.content.Context
import android.content.Intent
import android.view.View
import com.prirevik.fd.module.goodsdetail.GoodsDetailActivity

object KActivityUtils {
    /**
     * Opens the goods detail of virtualGoodsId.
     */
    @JvmStatic
    fun toGoodsDetailAty(
        ctx: Context, virtualGoodsId: Int, thumb: String?, isShoe: Boolean, sharedView: View?, p6: Any?,
        isOnSale: Boolean, p8: Boolean, p9: Any?, colorStyleId: String
    ) {
        ctx.startActivity(Intent(ctx, GoodsDetailActivity::class.java).putExtra(GoodsDetailActivity.VIRTUAL_GOODS_ID, virtualGoodsId))
    }
}
