/*
 * Supplies the rows of one vendor's item list to a RecyclerView through data binding. The vendor
 * is fixed at construction and is bound on each bind next to the item at the position and the
 * listener. setItems swaps the nullable list that getItemCount and onBindViewHolder both read.
 * Each new holder inflates the item cell unattached and wraps it in a plain BindingViewHolder.
 */
package net.pelvevik.androidcolocator.ordering

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.allevan.android.goevent.modules.ordering.model.Vendor
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.adapters.BaseItemAdapter
import net.pelvevik.androidcolocator.adapters.BindingViewHolder
import net.pelvevik.androidcolocator.listeners.ItemListener
import net.pelvevik.androidcolocator.orderviewdata.ContentItem
import net.pelvevik.androidcolocator.utils.ListUtils

internal class ItemAdapter(
    private var items: List<ContentItem>? = null,
    private val itemListener: ItemListener? = null,
    private val vendor: Vendor
) : BaseItemAdapter<ContentItem>(items) {

    override fun setItems(items: List<ContentItem>?) {
        this.items = items
    }

    fun getItems(): List<ContentItem>? {
        return items
    }

    override fun getItemCount(): Int {
        // With a null list no rows are shown, and a list of 5 yields positions 0 to 4.
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val binding = holder.getBinding()
        // binding variable ids: 33 vendor, 38 item, 36 listener
        binding.setVariable(33, vendor)
        binding.setVariable(38, items?.let {
            ListUtils.getItemAt(it, position)
        })
        binding.setVariable(36, itemListener)
    }

    /**
     * Only the item cell layout is ever inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding =
            DataBindingUtil.inflate<ViewDataBinding>(
                inflater,
                R.layout.ordering_item_cell,
                parent,
                false
            )
        return BindingViewHolder(binding)
    }

}
