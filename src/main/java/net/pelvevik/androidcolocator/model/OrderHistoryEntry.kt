package net.pelvevik.androidcolocator.model

import com.allevan.android.goevent.modules.ordering.Ordering
import com.allevan.android.goevent.modules.ordering.model.Order
import java.text.DateFormat
import java.util.Date

/**
 * One row of the order history: vendor, date, number and total of a past order.
 */
class OrderHistoryEntry(val order: Order) {
    val vendorName = Ordering.OrderingConfig.getVendor(order.vendorId)?.name
    val date = order.timestamp?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(it)) }
    val orderNumber = order.orderNumber
    val total = order.total()?.format()
}
