package com.welredor.android.engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState
import com.welredor.android.lookalike.api.model.LookalikeData
import io.reactivex.Observable
import io.reactivex.Scheduler
import java.io.Closeable

/**
 * Runs the project's segmentation script. Every call but the observables must be made on [scheduler].
 */
interface Engine : Closeable {
    val scheduler: Scheduler

    fun getQueryStates(): Observable<Pair<String, Map<String, QueryState>>>

    fun getSegments(): Observable<Pair<String, List<Int>>>

    fun updateData(
        userId: String,
        segmentsByUser: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        segments: Set<String>
    )

    fun updateSession(userId: String, sessionId: String)

    fun updateUser(
        userId: String,
        sessionId: String,
        cachedEvents: List<Event>,
        segmentsByUser: Map<String, List<String>>,
        lruSegments: Set<String>,
        lookalikeData: LookalikeData,
        maxStorage: Int
    )

    fun updateScript(
        userId: String,
        sessionId: String,
        source: String,
        queryStates: Map<String, QueryState>,
        cachedEvents: List<Event>,
        unprocessedEvents: List<Event>,
        segmentsByUser: Map<String, List<String>>,
        lruSegments: Set<String>,
        lookalikeData: LookalikeData,
        maxStorage: Int
    )

    fun processEvents(events: List<Event>)
}
