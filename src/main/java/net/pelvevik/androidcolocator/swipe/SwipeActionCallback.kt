/*
 * An ItemTouchHelper callback for cart rows. It passes swipes to a listener and applies selection,
 * drawing and reset only to the row's foreground view, so the rest of the row stays in place and
 * shows behind it. Every view holder is cast to CartItemViewHolder, so any other holder type fails
 * with ClassCastException. Drag and swipe directions come from the constructor.
 */
package net.pelvevik.androidcolocator.swipe

import android.graphics.Canvas
import android.widget.RelativeLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import net.pelvevik.androidcolocator.ordering.CartItemAdapter.CartItemViewHolder

class SwipeActionCallback(
    dragDirs: Int,
    swipeDirs: Int,
    private val listener: SwipeListener
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Every move is accepted, but the adapter is not reordered here.
        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // ItemTouchHelper passes null when the gesture ends and nothing is selected, so that case
        // is skipped.
        viewHolder?.let {
            val foregroundView: RelativeLayout = (it as CartItemViewHolder).getForegroundView()
            getDefaultUIUtil().onSelected(foregroundView)
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The adapter position can be RecyclerView.NO_POSITION (-1) if the item was removed during
        // the gesture, so the listener must check it.
        listener.onItemSwiped(
            viewHolder,
            direction,
            viewHolder.adapterPosition
        )
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // Resets the foreground view's translation once the swipe or drag has ended or been
        // cancelled.
        val foregroundView: RelativeLayout = (viewHolder as CartItemViewHolder).getForegroundView()
        getDefaultUIUtil().clearView(foregroundView)
    }

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Only the foreground view is translated by dX and dY, so the part of the row behind it is
        // uncovered as the swipe goes on.
        val foregroundView: RelativeLayout = (viewHolder as CartItemViewHolder).getForegroundView()
        getDefaultUIUtil().onDraw(
            canvas, recyclerView, foregroundView, dX, dY,
            actionState, isCurrentlyActive
        )
    }

    override fun onChildDrawOver(
        canvas: Canvas, recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val foregroundView: RelativeLayout = (viewHolder as CartItemViewHolder).getForegroundView()
        getDefaultUIUtil().onDrawOver(
            canvas, recyclerView, foregroundView, dX, dY,
            actionState, isCurrentlyActive
        )
    }

    /**
     * Gets the holder, the swipe direction flag and the adapter position, in that order.
     */
    interface SwipeListener {
        fun onItemSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int)
    }
}
