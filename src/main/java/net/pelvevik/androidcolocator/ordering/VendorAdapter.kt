/*
 * Lists vendors in a RecyclerView through data binding. Each bind hands the vendor cell the entry
 * at the position together with a vendor listener and a detail listener. Both listeners are fixed
 * at construction and may be null. setItems swaps the nullable list that getItemCount and
 * onBindViewHolder read.
 */
package net.pelvevik.androidcolocator.ordering

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.adapters.BaseItemAdapter
import net.pelvevik.androidcolocator.adapters.BindingViewHolder
import net.pelvevik.androidcolocator.listeners.VendorDetailListener
import net.pelvevik.androidcolocator.listeners.VendorListener
import net.pelvevik.androidcolocator.orderviewdata.VendorItem2
import net.pelvevik.androidcolocator.utils.ListUtils

internal class VendorAdapter(
    private var items: List<VendorItem2>? = null,
    private val vendorListener: VendorListener? = null,
    private val detailListener: VendorDetailListener? = null
) : BaseItemAdapter<VendorItem2>(items) {

    override fun setItems(items: List<VendorItem2>?) {
        this.items = items
    }

    fun getItems(): List<VendorItem2>? {
        return items
    }

    override fun getItemCount(): Int {
        // A null list counts as empty: 4 vendors give rows 0 to 3.
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val binding = holder.getBinding()
        // binding variable ids: 43 vendor data, 34 listener, 42 detail listener
        binding.setVariable(43, items?.let {
            ListUtils.getItemAt(it, position)
        })
        // The listeners are the same objects for all rows; only the entry bound above changes from
        // one position to the next.
        binding.setVariable(34, vendorListener)
        binding.setVariable(42, detailListener)
    }

    /**
     * All rows inflate the vendor cell unattached.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        // Taking the inflater from the parent's context gives the cell the RecyclerView's theme.
        val inflater = LayoutInflater.from(parent.context)
        val binding =
            DataBindingUtil.inflate<ViewDataBinding>(
                inflater,
                R.layout.ordering_vendor_cell,
                parent,
                false
            )
        return BindingViewHolder(binding)
    }

}
