package com.allevan.android.goevent.goframework.notification.model.notification

/**
 * A notification from the server's history, with its rich content. Debug sends are not listed.
 */
class AdvancedNotificationItem(
    id: String,
    title: String?,
    time: Long,
    private val notification: GCAdvancedNotification,
    private val debug: Boolean
) : NotificationItem(id, title, time) {

    override val body: String?
        get() = notification.body

    override val buttonUrl: String?
        get() = notification.buttonUrl

    override val buttonLabel: String?
        get() = notification.buttonLabel

    override val type: Int
        get() = 1

    override val provider: String
        get() = "history"

    override val isDisplayable: Boolean
        get() = !debug && super.isDisplayable
}
