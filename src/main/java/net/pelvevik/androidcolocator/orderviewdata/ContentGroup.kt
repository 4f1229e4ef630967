package net.pelvevik.androidcolocator.orderviewdata

import com.allevan.android.goevent.modules.ordering.model.VendorItem

/**
 * The items of one vendor as list rows.
 */
class ContentGroup(vendorItems: List<VendorItem>) {
    val items = vendorItems.map { ContentItem(it) }
}
