package net.pelvevik.androidcolocator.orderviewdata

import com.allevan.android.goevent.modules.ordering.model.VendorItem

/**
 * An item row of a vendor's list; tapping it opens the item (its action).
 */
class ContentItem(val action: VendorItem) {
    val title = action.name
    val subtitle = action.description
    val logoUrl = action.imageUrl
    val overlayText = action.price?.format()
}
