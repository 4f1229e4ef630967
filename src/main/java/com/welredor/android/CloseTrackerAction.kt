/*
 * Closes the tracker that the held page session's trackerOf returns, each time this is invoked.
 */
package com.welredor.android

import net.pelvevik.androidcolocator.functions.Function0

/**
 * Close Tracker Action
 */
class CloseTrackerAction(private val session: TrackPageSession) : Function0<Unit> {

    override fun invoke(): Unit = session.trackerOf().close()
}
