package net.pelvevik.androidcolocator.listeners

import com.allevan.android.goevent.modules.ordering.model.OrderItem

/** A cart line was tapped. */
interface CartItemListener {
    fun onItemClick(orderItem: OrderItem)
}
