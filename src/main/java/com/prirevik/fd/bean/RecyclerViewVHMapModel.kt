package com.prirevik.fd.bean

import com.prirevik.fd.base.vm.BaseRecyclerViewVM

/**
 * One row type of a BaseRecyclerViewAdapter: its layout and a factory of each row's view model.
 */
class RecyclerViewVHMapModel(val layoutId: Int, val factory: () -> BaseRecyclerViewVM<*>)
