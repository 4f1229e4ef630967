package com.welredor.android

/**
 * Tracks the app's events.
 */
interface EventTracker {
    fun track(eventName: String, eventProperties: EventProperties = EventProperties())
}
