package net.pelvevik.androidcolocator.orderviewdata

import com.allevan.android.goevent.modules.ordering.model.VendorItem

/**
 * The header of an item's detail screen.
 */
class VendorItemViewModel(vendorItem: VendorItem) {
    val title = vendorItem.name
    val subtitle = vendorItem.price?.format()
    val iconUrl = vendorItem.imageUrl
}
