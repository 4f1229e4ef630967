package com.allevan.android.goevent.goframework.notification.model.notification

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat

/**
 * A notification of the right menu's list, stored as JSON under its id. Two items with the same
 * id are the same notification.
 */
abstract class NotificationItem(val id: String, val title: String?, var date: Long) {

    abstract val body: String?
    abstract val buttonUrl: String?
    abstract val buttonLabel: String?
    abstract val type: Int
    abstract val provider: String?

    var seen: Boolean = false
        private set

    /** The line shown in the list. */
    open val text: CharSequence?
        get() = title

    /** A body opens the detail screen and a button URL its link; without either there is nothing to open. */
    val hasDetails: Boolean
        get() = !body.isNullOrEmpty() || !buttonUrl.isNullOrEmpty()

    /** Only notifications with a title are listed. */
    open val isDisplayable: Boolean
        get() = !title.isNullOrEmpty()

    fun markSeen() {
        seen = true
    }

    /** The system channel the notification is posted on, created on first use. */
    fun getChannel(context: Context): String {
        val name = context.applicationInfo.loadLabel(context.packageManager)
        val channel = NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
            .setName(name)
            .build()
        NotificationManagerCompat.from(context).createNotificationChannel(channel)
        return CHANNEL_ID
    }

    override fun equals(other: Any?): Boolean =
        other is NotificationItem && other.javaClass == javaClass && other.id == id

    override fun hashCode(): Int = id.hashCode()

    companion object {
        const val CHANNEL_ID = "notifications"
    }
}
