package net.pelvevik.androidcolocator.listeners

import com.allevan.android.goevent.modules.ordering.model.Order

/** An order of the history was tapped. */
interface OrderHistoryListener {
    fun onOrderClick(order: Order)
}
