package com.allevan.android.goevent.goframework.notification

/**
 * What a reminder alarm carries: the alert's own id and the id of the show (Shows._id) it is for.
 */
data class AlertPayload(val id: String, val showId: Int)
