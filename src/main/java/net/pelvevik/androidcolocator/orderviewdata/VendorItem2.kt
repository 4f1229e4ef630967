package net.pelvevik.androidcolocator.orderviewdata

import com.allevan.android.goevent.modules.ordering.model.Vendor

/**
 * A vendor row of the vendor list.
 */
class VendorItem2(val vendor: Vendor) {
    val title = vendor.name
    val subtitle = vendor.description
    val imageUrl = vendor.imageUrl
}
