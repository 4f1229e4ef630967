package net.pelvevik.androidcolocator.listeners

import com.allevan.android.goevent.modules.ordering.model.Vendor

/** A vendor row was tapped. */
interface VendorListener {
    fun onVendorClick(vendor: Vendor)
}
