/*
 * Turns ItemTouchHelper's swipe into a horizontal scroll of the row's own view, so the row slides
 * over its actions and snaps open or shut but is never removed. When a swipe starts,
 * onSelectedChanged records the row and its scroll. While the finger moves, onChildDraw sets the
 * scroll from that starting value and the finger's offset, and after release it snaps the scroll.
 * currentTouchedTargetViewHolder is the state shared with callers, who close the open row through
 * resetLastItemStatus.
 */
package com.prirevik.fd.widget

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a row scrolls its content sideways to show the swipeRevealPx of actions laid past its right
 * edge: let go past half of that, the row stays open, else it closes; it is never swiped away.
 * Starting to swipe another row than the open one calls onScrollCallback, which closes the open one.
 */
class FDCommonItemTouchHelperCallback(
    private val swipeRevealPx: Int,
    private val onScrollCallback: () -> Unit
) : ItemTouchHelper.Callback() {

    /** The row swiped last (or opened by code), which resetLastItemStatus closes. */
    @JvmField
    var currentTouchedTargetViewHolder: RecyclerView.ViewHolder? = null

    /**
     * The row's scrollX when its swipe began; each drag frame measures from here, so an open row
     * can be dragged shut.
     */
    private var scrollAtStart = 0

    /**
     * With a holder set here, a later swipe on that same row does not call onScrollCallback.
     */
    fun setCurrentTouchedTargetViewHolder(holder: RecyclerView.ViewHolder?) {
        currentTouchedTargetViewHolder = holder
    }

    /** Closes the open row; true when a row was open. */
    fun resetLastItemStatus(): Boolean {
        val itemView = currentTouchedTargetViewHolder?.itemView
        // The reference is dropped even when the row was already shut, so a second call returns
        // false.
        currentTouchedTargetViewHolder = null
        if (itemView == null || itemView.scrollX == 0) return false
        itemView.scrollTo(0, 0)
        return true
    }

    /**
     * Only swipes, in both directions; the drag flags are 0, so rows are not dragged to reorder.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    /**
     * With this unreachable threshold and the escape velocity below, ItemTouchHelper never counts
     * a swipe as done, so onSwiped stays empty and the row stays in the list.
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder) = Float.MAX_VALUE

    override fun getSwipeEscapeVelocity(defaultValue: Float) = Float.MAX_VALUE

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (viewHolder == null || actionState != ItemTouchHelper.ACTION_STATE_SWIPE) return
        // This runs while the old row is still recorded, so resetLastItemStatus inside the
        // callback closes that row and not the new one.
        if (viewHolder !== currentTouchedTargetViewHolder) onScrollCallback()
        currentTouchedTargetViewHolder = viewHolder
        scrollAtStart = viewHolder.itemView.scrollX
    }

    /**
     * super is not called, so the row is never translated; its scrollX moves the content instead.
     * Example with swipeRevealPx 200 and a shut row: dX -150 gives 0 - (-150) = 150, and a drag
     * right is clamped to 0. After release, while dX animates back, a scroll of 150 gives 150 * 2
     * = 300 >= 200 and snaps open to 200, and a scroll of 80 gives 160 and snaps to 0.
     */
    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val itemView = viewHolder.itemView
        val scroll = when {
            isCurrentlyActive -> (scrollAtStart - dX).toInt().coerceIn(0, swipeRevealPx)
            itemView.scrollX * 2 >= swipeRevealPx -> swipeRevealPx
            else -> 0
        }
        itemView.scrollTo(scroll, 0)
    }
}
