package com.allevan.android.goevent.goframework.notification

import com.allevan.android.goevent.goframework.notification.model.notification.NotificationItem

/**
 * Told once by a notification builder: with the built notification, or with why it failed.
 */
interface NotificationCallback {
    fun onBuilt(notification: NotificationItem)
    fun onError(exception: Error)

    class Error(message: String) : Exception(message)
}
