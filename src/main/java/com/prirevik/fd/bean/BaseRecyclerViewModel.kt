/*
 * Base of every recycler row model; subclasses override viewType.
 */
package com.prirevik.fd.bean

/**
 * A row of a BaseRecyclerViewAdapter; viewType picks the row's layout from the adapter's map.
 */
open class BaseRecyclerViewModel {
    open var viewType: Int = 0
}
