package net.pelvevik.androidcolocator.orderviewdata

import com.allevan.android.goevent.modules.ordering.Ordering
import com.allevan.android.goevent.modules.ordering.model.Order

/**
 * The placed order as the confirmation shows it: its number and where to pick it up.
 */
class OrderConfirmationViewData(order: Order) {
    val subtitle = order.orderNumber
    val pickupInfo = Ordering.OrderingConfig.getVendor(order.vendorId)?.name
}
