package com.prirevik.fd.base.presenter

/**
 * A row of a BaseMultiTypeAdp: mItemType picks its layout, mData is what it shows.
 */
class MultiTypeRecyclerItemData(val mItemType: Int, val mData: Any?)
