/*
 * Stores one event name and its properties; each invocation asks the session for its tracker via
 * trackerOf and tracks them there.
 */
package com.welredor.android

import net.pelvevik.androidcolocator.functions.Function0

/**
 * Track Page Event Action
 */
class TrackPageEventAction(
    private val session: TrackPageSession,
    private val eventName: String,
    private val eventProperties: EventProperties
) : Function0<Unit> {

    override fun invoke(): Unit = session.trackerOf().track(eventName, eventProperties)
}
