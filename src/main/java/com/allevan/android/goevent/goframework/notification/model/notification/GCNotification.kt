package com.allevan.android.goevent.goframework.notification.model.notification

/**
 * A push notification: its message and link, and the rich content fetched for it if it has some.
 */
class GCNotification(
    id: String,
    message: String?,
    private val url: String?,
    private val richContent: GCAdvancedNotification?,
    private val displayable: Boolean
) : NotificationItem(id, richContent?.title ?: message, richContent?.date?.time ?: System.currentTimeMillis()) {

    constructor(id: String, message: String?, url: String?, displayable: Boolean) : this(id, message, url, null, displayable)

    override val body: String?
        get() = richContent?.body

    override val buttonUrl: String?
        get() = richContent?.buttonUrl ?: url

    override val buttonLabel: String?
        get() = richContent?.buttonLabel

    /** 0 for a plain push, 1 for one with rich content. */
    override val type: Int
        get() = if (richContent != null) 1 else 0

    override val provider: String
        get() = "push"

    override val isDisplayable: Boolean
        get() = displayable && super.isDisplayable
}
