/*
 * When invoked, does not track directly: it hands an EventTrackingAction for the same event and
 * properties to Welredor's queueFunction.
 */
package com.welredor.android


/**
 * Queue Event Track Action
 */
class QueueTrackAction(
    private val welredor: Welredor,
    private val eventName: String,
    private val eventProperties: EventProperties
) : Function0<Unit> {
    override fun invoke(): Unit = welredor.queueFunction(EventTrackingAction(welredor, eventName, eventProperties))
}
