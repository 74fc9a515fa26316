/*
 * Turns mDataList into rows. getItemViewType returns each row's mItemType, onCreateViewHolder
 * inflates the layout that layoutOf gives for it, and onBindViewHolder hands the row to onBind.
 * The list is read live, so callers who change it must send RecyclerView's notify calls
 * themselves.
 */
package com.prirevik.fd.base.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.prirevik.fd.base.presenter.MultiTypeRecyclerItemData

/**
 * Rows of several kinds: each row's mItemType picks its layout (layoutOf), and onBind draws it.
 */
abstract class BaseMultiTypeAdp : RecyclerView.Adapter<BaseMultiTypeAdp.Holder>() {

    /**
     * Null counts as zero rows, so the !! reads below are reached only when the list holds rows.
     */
    var mDataList: MutableList<MultiTypeRecyclerItemData>? = null

    abstract fun layoutOf(itemType: Int): Int

    abstract fun onBind(holder: Holder, item: MultiTypeRecyclerItemData)

    override fun getItemCount() = mDataList?.size ?: 0

    override fun getItemViewType(position: Int) = mDataList!![position].mItemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), layoutOf(viewType), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        onBind(holder, mDataList!![position])
        // Applies the binding changes made in onBind right away, before the row is measured,
        // instead of on the next frame.
        holder.binding.executePendingBindings()
    }

    class Holder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)
}
