/*
 * Fills in GoodsPageVM's paging with the clearance request and row layout, and every new row
 * shares one RecyclerViewItemShowUtils. Both title bar clicks report under the page code
 * buywithpoints, with the screen referrer and uri from the base view model.
 */
package com.prirevik.fd.module.goods.vm

import android.app.Application
import com.prirevik.fd.R
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.ClearanceGoodsModel
import com.prirevik.fd.bean.CommonClick
import com.prirevik.fd.utils.RecyclerViewItemShowUtils
import com.prirevik.fd.utils.TrackerUtils

/**
 * The points clearance page: its goods, rules text and title bar clicks.
 */
class ClearanceGoodsVM(application: Application) : GoodsPageVM<ClearanceGoodsModel>(application) {
    private val itemShowUtils = RecyclerViewItemShowUtils()

    /**
     * Public view of the base adapter, null until setup has run.
     */
    val adapter get() = pageAdapter

    override val rowLayoutId = R.layout.item_clearance_goods_layout

    /**
     * Every row gets the same itemShowUtils instance.
     */
    override fun newRow() = ClearanceGoodsRecyclerVM(itemShowUtils)

    override suspend fun requestPage(page: Int, pageSize: Int) =
        KApi.instance.netPageService.getClearanceGoods(page, pageSize)

    fun backTrackerClick() = trackerClick("back")

    fun rulesTrackerClick() = trackerClick("rules")

    private fun trackerClick(elementName: String) =
        TrackerUtils.commonClick(AppCommon("buywithpoints", screenReferrer, uri), CommonClick(elementName, buttonPos = "button"))
}
