package com.welredor.android

import com.welredor.android.metrics.MetricFunction

/**
 * The EventTracker of a Welredor instance: each event is queued until initialisation ends.
 */
internal class EventTrackerHolder(private val welredor: Welredor) : EventTracker {
    override fun track(eventName: String, eventProperties: EventProperties) {
        welredor.trackApiCall(MetricFunction.TRACK_EVENT) {
            QueueTrackAction(welredor, eventName, eventProperties)()
        }
    }
}
