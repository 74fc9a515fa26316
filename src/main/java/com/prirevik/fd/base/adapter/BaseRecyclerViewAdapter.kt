/*
 * Builds each row from map. The row's viewType looks up a RecyclerViewVHMapModel; its layoutId is
 * inflated, and its factory makes a fresh view model for that holder, bound as BR.vm.
 * screenReferrer, uri and outerLifecycle pass unchanged to every holder. Rows live in data and
 * change only through addData and clear, which send the matching notify calls.
 */
package com.prirevik.fd.base.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.fd.BR
import com.prirevik.fd.base.vh.BaseRecyclerViewVH
import com.prirevik.fd.base.vm.BaseRecyclerViewVM
import com.prirevik.fd.bean.BaseRecyclerViewModel
import com.prirevik.fd.bean.RecyclerViewVHMapModel

/**
 * Rows as BaseRecyclerViewVH: each row's viewType picks its layout and view model factory from map.
 */
open class BaseRecyclerViewAdapter<M : BaseRecyclerViewModel>(
    private val map: SparseArray<RecyclerViewVHMapModel>,
    private val screenReferrer: String = "",
    private val uri: String = "",
    private val outerLifecycle: Lifecycle? = null
) : RecyclerView.Adapter<BaseRecyclerViewVH<ViewDataBinding, M>>() {

    /**
     * The JVM name is changed because this property's own getter would clash with the explicit
     * getData() below, which has the same signature.
     */
    @get:JvmName("dataList")
    val data: MutableList<M> = ArrayList()

    /**
     * The rows, for callers that ask getData().
     */
    fun getData(): List<M> = data

    /**
     * E.g. 10 rows plus 5 new ones gives start 10 and an insert of positions 10 to 14. An empty
     * list inserts nothing.
     */
    fun addData(list: List<M>) {
        val start = data.size
        data.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun getItemViewType(position: Int) = data[position].viewType

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewVH<ViewDataBinding, M> {
        // Every viewType used in data needs an entry in map, because SparseArray returns null for
        // a missing key.
        val model = map[viewType]
        return object : BaseRecyclerViewVH<ViewDataBinding, M>(
            parent, model.layoutId, model.factory() as BaseRecyclerViewVM<in M>, screenReferrer, uri, BR.vm, outerLifecycle
        ) {}
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewVH<ViewDataBinding, M>, position: Int) {
        // The holder receives both the row and its position at bind time.
        holder.bind(data[position], position)
    }
}
