/*
 * Holds one event name and its properties until invoked, then passes both to the Welredor
 * instance's eventTrackerImpl.
 */
package com.welredor.android


/**
 * Track Event Action
 */
class EventTrackingAction(
    private val welredor: Welredor,
    private val eventName: String,
    private val eventProperties: EventProperties
) : Function0<Unit> {
    override fun invoke(): Unit = welredor.eventTrackerImpl.track(eventName, eventProperties)
}
