/*
 * Pairs a one-type adapter with the view model each cell binds; the adapter's map must hold an
 * entry under key 1, since every position asks for that type.
 */
package com.prirevik.fd.kotlin.module.goodsdetail.v5.adapter

import android.util.SparseArray
import com.prirevik.fd.base.adapter.BaseRecyclerViewAdapter
import com.prirevik.fd.base.vm.BaseRecyclerViewVM
import com.prirevik.fd.bean.RecyclerViewVHMapModel
import com.prirevik.fd.bean.SizeDetailModel

/**
 * The measurements of a size, one cell each; every cell is of row type 1 in map.
 */
class GoodsDetailSizeDetailAdapter(map: SparseArray<RecyclerViewVHMapModel>) : BaseRecyclerViewAdapter<SizeDetailModel>(map) {
    override fun getItemViewType(position: Int) = 1
}

/**
 * One measurement cell (layout variable vm): name over value, with a divider unless it is the last.
 */
class GoodsDetailSizeDetailVH : BaseRecyclerViewVM<SizeDetailModel>() {
    var model: SizeDetailModel? = null

    override fun bind(data: SizeDetailModel, position: Int) {
        // Binding only stores the data, because the cell's layout reads it from model.
        model = data
    }
}
