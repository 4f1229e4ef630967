package net.pelvevik.androidcolocator.server

/**
 * One sent notification: its alert id and the time it was sent, in seconds.
 */
class ServerNotificationItem(val id: Int = 0, val timestamp: Long? = null)
