/*
 * Shows one vendor's items in a vertical RecyclerView and forwards item taps to a
 * VendorItemsCoordinator built from the inherited navigator. The vendor is read from the fragment
 * arguments in onCreate; onCreateView builds the adapter and the bound group from it, and
 * onViewCreated hands the binding root to setContentView. The menu bar shows the vendor name and
 * hides its right button on view creation, resume and activation.
 */
package com.allevan.android.goevent.modules.ordering

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.allevan.android.goevent.modules.ordering.model.Vendor
import com.allevan.android.goevent.modules.ordering.model.VendorItem
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.binding.BaseGroupListBinding
import net.pelvevik.androidcolocator.listeners.ItemListener
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.ordering.ItemAdapter
import net.pelvevik.androidcolocator.ordering.VendorItemsCoordinator
import net.pelvevik.androidcolocator.orderviewdata.ContentGroup

class OrderingVendorItemsFragment : OrderingSubFragment() {

    override val viewMetric: ViewMetric
        get() = ViewMetric.Ordering.vendorItems(vendor?.id ?: "unknown_vendor")

    private lateinit var coordinator: VendorItemsCoordinator

    private var binding: BaseGroupListBinding? = null
    private var vendor: Vendor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.coordinator = VendorItemsCoordinator(navigator)

        // A vendor that is already set is kept; arguments are read only when none is present.
        if (vendor == null) {
            vendor = arguments?.getParcelable("com.allevan.android.goevent.modules.ordering.OrderingVendorItemsFragment.VENDOR")
        }
    }

    private var adapter: ItemAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.ordering_vendor_items_view, container, false)
        // With no vendor there is no adapter and the list stays empty.
        vendor?.let {
            adapter = ItemAdapter(itemListener = itemListener, vendor = it)
        }

        binding?.recyclerView?.apply {
            adapter = this@OrderingVendorItemsFragment.adapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            setHasFixedSize(false)
            isNestedScrollingEnabled = false
        }

        // Items are held in a map; only its values, in the map's iteration order, become the bound
        // group.
        vendor?.items?.values?.let {
            it.toList().let { list: List<VendorItem> ->
                binding?.setGroup(ContentGroup(list))
            }
        }

        updateMenuBar()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.also {
            setContentView(it.root)
        }
    }

    override fun onResume() {
        super.onResume()

        updateMenuBar()
    }

    override fun onFragmentActive() {
        super.onFragmentActive()

        updateMenuBar()
    }

    // Helpers

    private fun updateMenuBar() {
        activity?.apply {
            // INVISIBLE hides the right button but keeps its space in the bar; a null vendor name
            // shows as an empty title.
            menuBar?.getRightMenuButton()?.visibility = View.INVISIBLE
            menuBar?.setCenteredText(this, vendor?.name ?: "")
        }
    }

    // Listeners

    private val itemListener = object : ItemListener {
        // coordinator is read at click time, after onCreate has set it, even though this listener
        // object exists from construction.
        override fun onItemClicked(vendorItem: VendorItem, vendor: Vendor) {
            coordinator.showItem(this@OrderingVendorItemsFragment, vendor, vendorItem)
        }
    }
}
