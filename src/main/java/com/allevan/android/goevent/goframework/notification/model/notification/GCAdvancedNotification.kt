package com.allevan.android.goevent.goframework.notification.model.notification

import java.util.Date

/**
 * The rich content of an alert, as the alerts server sends it (dates as "yyyy-MM-dd HH:mm:ss").
 */
class GCAdvancedNotification(
    val deliveryUid: String = "",
    val title: String = "",
    val date: Date = Date(0),
    val body: String? = null,
    val buttonUrl: String? = null,
    val buttonLabel: String? = null
)
