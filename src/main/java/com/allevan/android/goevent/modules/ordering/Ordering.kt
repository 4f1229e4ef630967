package com.allevan.android.goevent.modules.ordering

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.allevan.android.goevent.modules.ordering.model.Choice
import com.allevan.android.goevent.modules.ordering.model.Money
import com.allevan.android.goevent.modules.ordering.model.Order
import com.allevan.android.goevent.modules.ordering.model.OrderItem
import com.allevan.android.goevent.modules.ordering.model.OrderingHandler
import com.allevan.android.goevent.modules.ordering.model.Vendor
import com.allevan.android.goevent.modules.ordering.model.VendorItem
import com.allevan.android.goevent.modules.ordering.model.sum
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.preferences.PreferenceStore

/**
 * Shared state of the ordering screens: the current basket, the vendors, the basket persistence
 * and the payment handler.
 */
object Ordering {

    /**
     * The current basket (one vendor at a time) and the chosen tip.
     */
    object OrderingState {
        val order = MutableLiveData<Order?>()
        var tipAmount = 0f
        private var repository: OrderingRepository? = null

        fun getRepository(context: Context): OrderingRepository =
            repository ?: OrderingRepository(OrderingClient(context.applicationContext)).also { repository = it }

        /**
         * Adds the item to the basket of this vendor; a basket of another vendor is replaced.
         */
        fun addItem(vendorId: String, item: OrderItem) {
            val current = order.value
            val newOrder = if (current != null && current.vendorId == vendorId) current.copy() else Order(vendorId)
            newOrder.items().add(item)
            order.value = newOrder
        }

        fun removeItem(item: OrderItem?) {
            val current = order.value ?: return
            val newOrder = current.copy()
            newOrder.items().remove(item)
            order.value = newOrder
        }

        fun update(newOrder: Order) {
            order.value = newOrder
        }

        fun reset() {
            order.value = null
            tipAmount = 0f
            repository = null
        }
    }

    /**
     * The vendors of the last fetch, by id.
     */
    object OrderingConfig {
        private var vendors: Map<String, Vendor> = mapOf()

        fun setVendors(vendors: Map<String, Vendor>) {
            this.vendors = vendors
        }

        fun getVendor(vendorId: String?): Vendor? = vendorId?.let { vendors[it] }

        fun getVendorItem(vendorId: String?, itemId: String): VendorItem? = getVendor(vendorId)?.items?.get(itemId)
    }

    /**
     * Keeps the current basket in the "goevent" preferences, so it outlives the app.
     */
    class BasketPersistence private constructor(context: Context) {
        private val preferences = PreferenceStore("goevent", context)

        /**
         * Stores the current basket, or forgets it when there is none.
         */
        fun save() {
            val order = OrderingState.order.value
            if (order == null) {
                clear()
            } else {
                preferences.putString(PreferenceKeys.orderingCurrentBasketKey(), Gson().toJson(order))
            }
        }

        /**
         * Forgets the stored basket if it is this order.
         */
        fun remove(order: Order) {
            val stored = restore()
            if (stored != null && stored.orderId() == order.orderId()) {
                clear()
            }
        }

        fun clear() {
            preferences.edit().remove(PreferenceKeys.orderingCurrentBasketKey()).apply()
        }

        private fun restore(): Order? =
            preferences.getString(PreferenceKeys.orderingCurrentBasketKey(), null)?.let {
                Gson().fromJson(it, Order::class.java)
            }

        companion object {
            /**
             * Brings the stored basket back when the state has none.
             */
            fun from(context: Context): BasketPersistence {
                val persistence = BasketPersistence(context)
                if (OrderingState.order.value == null) {
                    persistence.restore()?.let { OrderingState.order.value = it }
                }
                return persistence
            }
        }
    }

    object manager {
        private var handler: OrderingHandler? = null

        fun getOrderingHandler(context: Context): OrderingHandler? =
            handler ?: OrderingHandler(OrderingState.getRepository(context)).also { handler = it }

        fun clear() {
            handler = null
        }
    }

    object OrOperator {
        /**
         * The extra price of the chosen choices, or null when none adds one.
         */
        fun calculatePriceFromChoices(choices: Sequence<Choice?>): Money? =
            choices.mapNotNull { it?.price }.toList().sum()
    }

    fun reset() {
        OrderingState.reset()
        manager.clear()
    }
}
