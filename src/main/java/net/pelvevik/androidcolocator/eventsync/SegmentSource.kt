package net.pelvevik.androidcolocator.eventsync

import io.reactivex.Observable

/**
 * The current user with the current session, and each change of either.
 */
interface SegmentSource {
    fun getUserIdObservable(): Observable<UserIdAndSessionId>
}
