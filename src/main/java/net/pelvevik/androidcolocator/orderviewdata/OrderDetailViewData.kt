package net.pelvevik.androidcolocator.orderviewdata

import com.allevan.android.goevent.modules.ordering.Ordering
import com.allevan.android.goevent.modules.ordering.model.Order

/**
 * A past order as its detail screen shows it: the vendor, the lines and the total.
 */
class OrderDetailViewData(order: Order) {
    val vendorName = Ordering.OrderingConfig.getVendor(order.vendorId)?.name
    val items = order.items().map { OrderItemViewData(it) }
    val total = order.total()?.format()
}
