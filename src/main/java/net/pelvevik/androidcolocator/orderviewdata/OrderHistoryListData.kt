package net.pelvevik.androidcolocator.orderviewdata

import com.allevan.android.goevent.modules.ordering.model.Order
import net.pelvevik.androidcolocator.model.OrderHistoryEntry

/**
 * The past orders as history rows, in the given order.
 */
class OrderHistoryListData(orders: List<Order>) {
    val entries = orders.map { OrderHistoryEntry(it) }
}
