package net.pelvevik.androidcolocator.ordering

import androidx.fragment.app.Fragment
import com.allevan.android.goevent.modules.ordering.model.Vendor
import com.allevan.android.goevent.modules.ordering.model.VendorItem

/**
 * A vendor's item list leads to the item's detail.
 */
class VendorItemsCoordinator(private val navigator: OrderingNavigator) {

    fun showItem(fragment: Fragment, vendor: Vendor, vendorItem: VendorItem) {
        navigator.showItem(vendor, vendorItem, null)
    }
}
