package net.pelvevik.androidcolocator.listeners

import com.allevan.android.goevent.modules.ordering.model.Vendor
import com.allevan.android.goevent.modules.ordering.model.VendorItem

/** An item of a vendor was tapped. */
interface ItemListener {
    fun onItemClicked(vendorItem: VendorItem, vendor: Vendor)
}
