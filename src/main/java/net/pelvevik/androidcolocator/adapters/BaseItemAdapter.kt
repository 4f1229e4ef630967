package net.pelvevik.androidcolocator.adapters

import androidx.recyclerview.widget.RecyclerView

/** Base of the data-bound lists: the subclass holds the items and binds them to its rows. */
abstract class BaseItemAdapter<T>(items: List<T>?) : RecyclerView.Adapter<BindingViewHolder>() {

    abstract fun setItems(items: List<T>?)

    /** The favourite state of the object with this id changed; its rows are bound again. */
    open fun notifyFavoriteChanged(id: Int?) {
        notifyDataSetChanged()
    }
}
