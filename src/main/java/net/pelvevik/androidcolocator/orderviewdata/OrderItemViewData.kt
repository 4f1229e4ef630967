package net.pelvevik.androidcolocator.orderviewdata

import com.allevan.android.goevent.modules.ordering.model.OrderItem

/**
 * A line of a past order as the order detail shows it.
 */
class OrderItemViewData(orderItem: OrderItem) {
    private val choiceIds = orderItem.choices().values.flatten()

    val itemName = orderItem.name()
    val quantityLabel = "${orderItem.quantity()} x"
    val itemPrice = (orderItem.price() * orderItem.quantity()).format()
    val firstChoiceTitle = choiceIds.firstOrNull()
    val choicesText = choiceIds.drop(1).joinToString(", ")
    val note: String? = null
}
