package net.pelvevik.androidcolocator.listeners

import com.allevan.android.goevent.modules.ordering.model.Vendor

/** The detail button of a vendor row was tapped. */
interface VendorDetailListener {
    fun onVendorDetailClick(vendor: Vendor)
}
