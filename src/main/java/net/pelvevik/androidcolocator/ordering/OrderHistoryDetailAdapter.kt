/*
 * Shows the line items of one past order in a RecyclerView through data binding. It binds only the
 * item at each position and passes no listener. setItems swaps the nullable list that getItemCount
 * and onBindViewHolder both read.
 */
package net.pelvevik.androidcolocator.ordering

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.adapters.BaseItemAdapter
import net.pelvevik.androidcolocator.adapters.BindingViewHolder
import net.pelvevik.androidcolocator.orderviewdata.OrderItemViewData
import net.pelvevik.androidcolocator.utils.ListUtils

internal class OrderHistoryDetailAdapter(private var items: List<OrderItemViewData>? = null) :
    BaseItemAdapter<OrderItemViewData>(items) {

    override fun setItems(items: List<OrderItemViewData>?) {
        this.items = items
    }

    fun getItems(): List<OrderItemViewData>? {
        return items
    }

    override fun getItemCount(): Int {
        // Null counts as empty, so 2 line items give positions 0 and 1.
        return items?.size ?: 0
    }


    /**
     * Adds nothing to BindingViewHolder. onCreateViewHolder returns this type, while
     * onBindViewHolder still accepts any BindingViewHolder.
     */
    inner class HistoryDetailViewHolder(binding: ViewDataBinding) :
        BindingViewHolder(binding)


    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val binding = holder.getBinding()
        // binding variable id 23: order item
        binding.setVariable(23, items?.let {
            ListUtils.getItemAt(it, position)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryDetailViewHolder {
        // Inflating unattached leaves it to the RecyclerView to add the row to the parent.
        val inflater = LayoutInflater.from(parent.context)
        val binding =
            DataBindingUtil.inflate<ViewDataBinding>(
                inflater,
                R.layout.ordering_order_history_detail_item_cell,
                parent,
                false
            )
        return HistoryDetailViewHolder(binding)
    }

}
