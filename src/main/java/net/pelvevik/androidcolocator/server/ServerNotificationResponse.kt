package net.pelvevik.androidcolocator.server

/**
 * The notification history server's answer: the notifications sent to this project.
 */
class ServerNotificationResponse(val items: List<ServerNotificationItem>? = null)
