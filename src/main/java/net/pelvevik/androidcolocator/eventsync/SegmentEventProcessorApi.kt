package net.pelvevik.androidcolocator.eventsync

import com.welredor.android.engine.Engine
import com.welredor.android.engine.model.QueryState
import io.reactivex.Completable
import io.reactivex.Observable
import net.pelvevik.androidcolocator.eventmodel.CachedEvent

/**
 * Keeps the user's segments from the engine's query states and the SegmentEntry/SegmentExit
 * events, and writes those events when the segments change.
 */
interface SegmentEventProcessorApi {
    fun processEvents(key: String, events: Sequence<CachedEvent>)

    fun getSegmentStates(): Observable<Pair<String, Set<String>>>

    fun initialiseWithUser(user: String, states: Map<String, QueryState>)

    fun createEventProcessing(segmentState: Engine): Completable
}
