/*
 * Lists past orders in a RecyclerView through data binding. The nullable entry list is passed in
 * at construction, replaced by setItems, and read by both getItemCount and onBindViewHolder. Each
 * bind hands the cell the entry at the position plus the history listener.
 */
package net.pelvevik.androidcolocator.ordering

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.adapters.BaseItemAdapter
import net.pelvevik.androidcolocator.adapters.BindingViewHolder
import net.pelvevik.androidcolocator.listeners.OrderHistoryListener
import net.pelvevik.androidcolocator.model.OrderHistoryEntry
import net.pelvevik.androidcolocator.utils.ListUtils

/**
 * Unlike the other ordering adapters here, neither parameter has a default, so both must be
 * passed, even if only as null.
 */
internal class OrderHistoryAdapter(
    private var items: List<OrderHistoryEntry>?,
    private val historyListener: OrderHistoryListener?
) :
    BaseItemAdapter<OrderHistoryEntry>(items) {

    override fun setItems(items: List<OrderHistoryEntry>?) {
        this.items = items
    }

    fun getItems(): List<OrderHistoryEntry>? {
        return items
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so the RecyclerView only requests bindings for
        // positions below the current list's size.
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val binding = holder.getBinding()
        // binding variable ids: 23 order, 21 listener
        binding.setVariable(23, items?.let {
            ListUtils.getItemAt(it, position)
        })
        binding.setVariable(21, historyListener)
    }

    /**
     * All rows inflate the same history cell, and attachToParent is false because the RecyclerView
     * adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        // The inflater comes from the parent's context, so the cell picks up the RecyclerView's
        // theme.
        val inflater = LayoutInflater.from(parent.context)
        val binding =
            DataBindingUtil.inflate<ViewDataBinding>(
                inflater,
                R.layout.ordering_order_history_cell,
                parent,
                false
            )
        return BindingViewHolder(binding)
    }

}
