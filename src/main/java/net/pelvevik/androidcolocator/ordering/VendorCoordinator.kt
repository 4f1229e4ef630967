package net.pelvevik.androidcolocator.ordering

import androidx.fragment.app.Fragment
import com.allevan.android.goevent.modules.ordering.model.Vendor

/**
 * Vendors lead to their items.
 */
class VendorCoordinator(private val navigator: OrderingNavigator) {

    fun showVendor(vendor: Vendor) {
        navigator.showVendorItems(vendor)
    }

    fun showVendorItems(fragment: Fragment, vendor: Vendor) {
        navigator.showVendorItems(vendor)
    }
}
