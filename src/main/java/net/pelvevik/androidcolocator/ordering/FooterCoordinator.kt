package net.pelvevik.androidcolocator.ordering

import androidx.fragment.app.Fragment
import com.allevan.android.goevent.modules.ordering.model.Order

/**
 * The cart footer leads to the cart.
 */
class FooterCoordinator(private val navigator: OrderingNavigator) {

    fun showCart(fragment: Fragment, order: Order) {
        navigator.showCart(order)
    }
}
