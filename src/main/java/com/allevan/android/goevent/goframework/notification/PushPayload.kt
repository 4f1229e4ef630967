package com.allevan.android.goevent.goframework.notification

/**
 * What a push message carries: the alert id, its text, its link, and its type (0 plain, 1 with
 * rich content to fetch).
 */
data class PushPayload(val id: String, val message: String?, val url: String?, val type: Int)
