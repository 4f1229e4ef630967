package com.allevan.android.goevent.modules.ordering.model

import android.app.Activity
import android.content.Intent
import com.allevan.android.goevent.modules.ordering.OrderingRepository
import com.allevan.android.goevent.modules.ordering.PaymentResult
import com.allevan.android.goevent.modules.ordering.ResultCallback
import net.pelvevik.androidcolocator.payment.PaymentActivity

/**
 * Pays an order through the payment service, whose answer comes back as an activity result, then
 * sends the paid order to the ordering backend.
 */
class OrderingHandler(private val repository: OrderingRepository) {

    /**
     * Asks the payment service for the order's total.
     */
    fun updateOrder(order: Order, activity: Activity?) {
        activity ?: return
        val intent = Intent(activity, PaymentActivity::class.java)
            .putExtra(PaymentActivity.EXTRA_ORDER_ID, order.orderId())
            .putExtra(PaymentActivity.EXTRA_AMOUNT, order.total()?.amount ?: 0.0)
        activity.startActivityForResult(intent, REQUEST_PAYMENT)
    }

    fun handleActivityResult(data: Intent?, callback: ResultCallback<PaymentResult>) {
        val paid = data?.getBooleanExtra(PaymentActivity.EXTRA_PAID, false) ?: false
        callback.onResult(PaymentResult(paid, data?.getStringExtra(PaymentActivity.EXTRA_TOKEN)))
    }

    fun submitPayment(order: Order, token: String?, callback: (TransactionResponse?) -> Unit) {
        repository.client.submitOrder(order, token, callback)
    }

    companion object {
        const val REQUEST_PAYMENT = 9100
    }
}
