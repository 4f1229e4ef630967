package net.pelvevik.androidcolocator.ordering

import androidx.fragment.app.Fragment
import com.allevan.android.goevent.modules.ordering.model.Order
import com.allevan.android.goevent.modules.ordering.model.Vendor

/**
 * Where the order confirmation leads: the history, the order, its vendor, support, or back to pay
 * again.
 */
class ConfirmationCoordinator(private val navigator: OrderingNavigator) {

    fun showOrderHistory(fragment: Fragment) {
        navigator.showOrderHistory()
    }

    fun showOrder(fragment: Fragment, order: Order) {
        navigator.showOrder(order)
    }

    fun showVendor(vendor: Vendor) {
        navigator.showVendorItems(vendor)
    }

    fun contactSupport() {
        navigator.contactSupport()
    }

    fun retryPayment(fragment: Fragment) {
        navigator.back()
    }
}
