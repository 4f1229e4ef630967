package net.pelvevik.androidcolocator.orderviewdata

import com.allevan.android.goevent.modules.ordering.model.Order
import java.text.DateFormat
import java.util.Date

/**
 * The receipt of a placed order: number, date, item count and total, and the order itself.
 */
class ReceiptViewData(val order: Order) {
    val orderNumber = order.orderNumber
    val date = order.timestamp?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(it)) }
    val quantity = order.itemCount().toString()
    val total = order.total()?.format()
}
