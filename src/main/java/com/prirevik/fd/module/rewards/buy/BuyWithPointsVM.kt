/*
 * Fills in the paging view model for the buy-with-points page: its row layout, a new
 * BuyWithPointsRecyclerVM per row, and each page fetched with page and pageSize passed straight to
 * the service. getAdapter exposes the inherited pageAdapter.
 */
package com.prirevik.fd.module.rewards.buy

import android.app.Application
import com.prirevik.fd.R
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.module.goods.vm.GoodsPageVM

/**
 * The buy with points page: its goods.
 */
class BuyWithPointsVM(application: Application) : GoodsPageVM<BuyWithPointsGoodsModel>(application) {
    override val rowLayoutId = R.layout.item_buy_with_points

    fun getAdapter() = pageAdapter

    override fun newRow() = BuyWithPointsRecyclerVM()

    override suspend fun requestPage(page: Int, pageSize: Int) =
        KApi.instance.netPageService.getBuyWithPointsGoods(page, pageSize)
}
