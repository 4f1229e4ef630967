package net.pelvevik.androidcolocator.ordering

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.allevan.android.goevent.modules.ordering.model.OrderItem

/**
 * Where the cart leads: back to an item to change it, or on to the confirmation.
 */
class CartCoordinator(private val navigator: OrderingNavigator) {

    fun editItem(fragment: Fragment, orderItem: OrderItem) {
        navigator.showItem(null, null, orderItem)
    }

    fun showConfirmation(fragment: Fragment, args: Bundle) {
        navigator.showConfirmation(args)
    }
}
