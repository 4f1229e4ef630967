package com.allevan.android.goevent.modules.ordering

/**
 * What the payment service answered: paid or not, and the token that pays the order.
 */
class PaymentResult(val isSuccessful: Boolean, val token: String?)
