package net.pelvevik.androidcolocator.orderviewdata

import com.allevan.android.goevent.modules.ordering.model.OrderItem
import com.allevan.android.goevent.modules.ordering.model.applyPercent
import com.allevan.android.goevent.modules.ordering.model.sum
import android.view.View

/**
 * The cart with its tip: the lines, their sum (value), the tip (a fraction of the sum) and the
 * total. Without a tip its line is hidden.
 */
class TipModel(orderItems: List<OrderItem>, tip: Float) {
    private val subtotal = orderItems.map { it.price() * it.quantity() }.sum()
    private val tipMoney = subtotal?.amount?.applyPercent(tip)

    val items = orderItems.map { CartItem(it) }
    val title = "${orderItems.sumOf { it.quantity() }}"
    val value = subtotal?.format()
    val tip = tipMoney?.format()
    val tipVisibility = if (tip > 0f) View.VISIBLE else View.GONE
    val total = subtotal?.let { sum -> tipMoney?.let { sum + it } ?: sum }?.format()
}
