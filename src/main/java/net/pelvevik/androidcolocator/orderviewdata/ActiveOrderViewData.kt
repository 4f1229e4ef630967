package net.pelvevik.androidcolocator.orderviewdata

import com.allevan.android.goevent.modules.ordering.Ordering
import com.allevan.android.goevent.modules.ordering.model.Order
import java.text.DateFormat
import java.util.Date

/**
 * The order in progress, on top of the order history.
 */
class ActiveOrderViewData(order: Order) {
    val restaurantName = Ordering.OrderingConfig.getVendor(order.vendorId)?.name
    val time = order.timestamp?.let { DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(it)) }
    val orderStatus = order.status
    val orderSummary = order.items().joinToString(", ") { "${it.quantity()} x ${it.name()}" }
    val orderCost = order.total()?.format()
}
