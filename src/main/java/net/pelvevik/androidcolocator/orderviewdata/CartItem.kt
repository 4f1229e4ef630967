package net.pelvevik.androidcolocator.orderviewdata

import com.allevan.android.goevent.modules.ordering.model.OrderItem

/**
 * A cart line as the cart cell shows it: "2 x", the name, the chosen choices and the line price.
 */
class CartItem(val orderItem: OrderItem) {
    val quantity = "${orderItem.quantity()} x"
    val name = orderItem.name()
    val choices = orderItem.choices().values.flatten().joinToString(", ")
    val price = (orderItem.price() * orderItem.quantity()).format()
}
