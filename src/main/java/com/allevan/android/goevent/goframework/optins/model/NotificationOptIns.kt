package com.allevan.android.goevent.goframework.optins.model

/**
 * One kind of notification the user can opt in to, by its id, and whether they did.
 */
data class NotificationOptIns(val id: Int, val description: String?, val enabled: Boolean)
