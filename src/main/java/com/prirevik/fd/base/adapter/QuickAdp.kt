/*
 * A single-layout adapter that keeps its own copy of the rows. Each bind calls wh with the
 * binding, the position, the item, and whether that position equals mSelectedPos. When a listener
 * or singleSelect is set, the bind also installs a click handler that first updates the selection
 * and then tells the listener.
 */
package com.prirevik.fd.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * One row of layoutId per item, drawn by wh(binding, position, item, isSelected). With singleSelect a
 * tap selects the row (a tap on the selected row clears it); the listener hears each tap.
 */
class QuickAdp<T, VB : ViewDataBinding>(
    private val context: Context,
    private val layoutId: Int,
    data: List<T>? = null,
    private val listener: BaseAdapter.ClickListener? = null,
    private val singleSelect: Boolean = false,
    private val wh: (binding: VB, position: Int, item: T?, isSelected: Boolean) -> Unit
) : RecyclerView.Adapter<QuickAdp.Holder<VB>>() {

    /**
     * This is a copy, so later changes to the caller's list never reach the adapter; updateData is
     * how rows are replaced.
     */
    private val mData = ArrayList<T>(data ?: emptyList())

    @JvmField
    var mSelectedPos: Int = RecyclerView.NO_POSITION

    /**
     * Sets the selection without any notify call, so rows show it only when they are next bound.
     */
    fun setMSelectedPos(pos: Int) {
        mSelectedPos = pos
    }

    fun updateData(list: List<T>) {
        val copy = ArrayList(list)
        mData.clear()
        mData.addAll(copy)
        notifyDataSetChanged()
    }

    override fun getItemCount() = mData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder<VB> =
        Holder(DataBindingUtil.inflate(LayoutInflater.from(context), layoutId, parent, false))

    override fun onBindViewHolder(holder: Holder<VB>, position: Int) {
        val item = mData.getOrNull(position)
        if (listener != null || singleSelect) {
            holder.binding.root.setOnClickListener {
                // The position is read at tap time because the one captured at bind may be stale
                // after inserts or moves. A row being removed gives NO_POSITION, and that tap is
                // ignored.
                val pos = holder.adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                // E.g. row 2 is selected and row 5 is tapped: isSelected is true, mSelectedPos
                // becomes 5, and rows 2 and 5 redraw. Tapping 5 again gives false and clears the
                // selection. Without singleSelect this is always false.
                val isSelected = singleSelect && mSelectedPos != pos
                if (singleSelect) {
                    val old = mSelectedPos
                    mSelectedPos = if (isSelected) pos else RecyclerView.NO_POSITION
                    // old is NO_POSITION (-1) when nothing was selected, so no redraw is sent for
                    // it.
                    if (old >= 0) notifyItemChanged(old)
                    notifyItemChanged(pos)
                }
                listener?.onSingleClick(mData[pos] as Any, pos, isSelected)
            }
        }
        wh(holder.binding, position, item, position == mSelectedPos)
        holder.binding.executePendingBindings()
    }

    class Holder<VB : ViewDataBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root)
}
