package net.pelvevik.androidcolocator.orderviewdata

import com.allevan.android.goevent.modules.ordering.model.Vendor

/**
 * The vendors as list rows, by name.
 */
class VendorItemListModel(vendors: List<Vendor>) {
    val items = vendors.sortedBy { it.name }.map { VendorItem2(it) }
}
