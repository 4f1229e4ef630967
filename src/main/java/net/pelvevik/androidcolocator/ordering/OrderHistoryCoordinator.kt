package net.pelvevik.androidcolocator.ordering

import androidx.fragment.app.Fragment
import com.allevan.android.goevent.modules.ordering.model.Order

/**
 * The order history leads to the detail of an order.
 */
class OrderHistoryCoordinator(private val navigator: OrderingNavigator) {

    fun showOrder(fragment: Fragment, order: Order) {
        navigator.showOrder(order)
    }
}
