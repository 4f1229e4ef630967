/*
 * Tracks which segments a user is currently in and turns changes in engine query states into
 * segment entry and exit events. createEventProcessing joins the current user, that user's query
 * states and the event cache limit. Each combined value is diffed against the held segments by
 * toEventEntities, fed back through processEvents to update the held set, and then stored.
 * processEvents and initialiseWithUser replace the shared segmentKey/currentSegments state under a
 * lock, and each replacement is published on segmentStateRelay as the key plus segment numbers as
 * strings.
 */
package net.pelvevik.androidcolocator.eventsync

import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.Logger
import com.welredor.android.engine.Engine
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.activeSegmentIds
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.Date
import net.pelvevik.androidcolocator.client.ClientInfo
import net.pelvevik.androidcolocator.config.ConfigProvider
import net.pelvevik.androidcolocator.eventmodel.CachedEvent
import net.pelvevik.androidcolocator.dao2.EventDao

class SegmentEventProcessor(
    private val eventStore: EventDao,
    private val userProvider: SegmentSource,
    private val clientInfo: ClientInfo,
    private val configProvider: ConfigProvider,
    private val logger: Logger
) : SegmentEventProcessorApi {
    
    /**
     * Key (user) that currentSegments belongs to; processEvents starts from an empty set when a
     * different key arrives.
     */
    private var segmentKey: String? = null
    private var currentSegments: Set<Pair<Int, String>> = emptySet()

    /**
     * BehaviorSubject so a late subscriber to getSegmentStates immediately receives the latest key
     * and segment numbers.
     */
    private val segmentStateRelay: BehaviorSubject<Pair<String, Set<String>>> =
        BehaviorSubject.create()

    private fun segmentsFromStates(states: Map<String, QueryState>): Set<Pair<Int, String>> {
        return states.activeSegmentIds()
    }

    private fun toEventEntities(states: Map<String, QueryState>, timestamp: Long): Sequence<CachedEvent> {
        val date = Date(timestamp)
        val newSegments: Set<Pair<Int, String>> = segmentsFromStates(states)
        // Held segments whose number is absent from the new states are left out, so they produce
        // neither an exit nor an entry. Example: current {(1,"a"),(2,"b")}, state keys "1" and
        // "3", active {(3,"c")} gives currentValid {(1,"a")}, one exit (1,"a") and one entry
        // (3,"c"); (2,"b") is untouched.
        val currentValidSegments = currentSegments
            .filter { segment -> states.containsKey(segment.first.toString()) }

        val newEntries = (newSegments - currentValidSegments).map { "SegmentEntry" to it }
        val newExits = (currentValidSegments - newSegments).map { "SegmentExit" to it }

        logger.log("SegmentEventProcessor::mapToEventEntities - " +
                "current segments: ${currentValidSegments.map { it.first }}")

        logger.log("SegmentEventProcessor::mapToEventEntities - " +
                "new entries: ${newEntries.map { it.second }.toList()}")

        logger.log("SegmentEventProcessor::mapToEventEntities - " +
                "new exits: ${newExits.map { it.second }.toList()}")

        // Every event carries the full list of newly active segment numbers, not just the one it
        // reports.
        val previousSegmentNumbers = newSegments.map { it.first }.toList()
        // The diff is computed eagerly above, so re-iterating this lazy sequence yields the same
        // events even after currentSegments has changed. Exits come before entries, and all share
        // one timestamp.
        return sequenceOf(newExits.asSequence(), newEntries.asSequence())
            .flatMap {
                it.map { (k, v) ->
                    val queryState = states[v.first.toString()].toOption()
                    CachedEvent(
                        userId = null,
                        name = k,
                        time = date,
                        visitId = null,
                        sessionId = clientInfo.sessionId,
                        segments = previousSegmentNumbers,
                        properties = queryState.map { _ ->
                            mapOf(
                                "segment_number" to v.first,
                                "segment_id" to v.second,
                                "client" to clientInfo.client
                            )
                        }.getOrElse { mapOf("segment_number" to v.first, "client" to clientInfo.client) },
                        welredorId = "UNPUBLISHED"
                    )
                }
            }
    }

    private fun setSegmentState(key: String, rawNewSegments: Set<Pair<Int, String>>) {

        segmentKey = key

        logger.log("SegmentEventProcessor::setSegmentState($key) - " +
                "old size: ${currentSegments.size}, new size: ${rawNewSegments.size}")

        logger.log("SegmentEventProcessor::setSegmentState - " +
                "old segments: ${currentSegments.map { it.first }}")

        logger.log("SegmentEventProcessor::setSegmentState - " +
                "new segments: ${rawNewSegments.map { it.first }}")


        currentSegments = rawNewSegments
        // Publishes only the segment numbers, as strings, dropping the ids.
        segmentStateRelay.onNext(key to currentSegments.map { it.first.toString() }.toSet())
    }

    /**
     * Changes are applied in order, so for the same segment the last entry or exit wins.
     */
    private fun applySegmentChanges(segments: Set<Pair<Int, String>>, changes: Sequence<Pair<Pair<Int, String>, Boolean>>): Set<Pair<Int, String>> {
        val entries = segments.toMutableSet()
        changes.forEach {
            val (value, isEntry) = it
            if (isEntry) {
                entries.add(value)
            } else {
                entries.remove(value)
            }
        }
        return entries.toSet()
    }

    private fun eventSegmentChange(event: CachedEvent, isEntry: Boolean): Pair<Pair<Int, String>, Boolean>? {
        // Accepts the number as a Double (3.0 becomes 3) or an Integer; any other type makes the
        // event yield no change.
        val segmentNumber = when (val entry = event.properties["segment_number"]) {
            is Double -> entry.toInt()
            is Integer -> entry as Int
            else -> null
        }
        val segmentId = event.properties["segment_id"] as? String
        // Both the number and the id must be present; an event missing either one is skipped.
        return if (segmentNumber != null && segmentId != null) Pair(Pair(segmentNumber, segmentId), isEntry) else null
    }

    private fun segmentChange(event: CachedEvent): Pair<Pair<Int, String>, Boolean>? {
        return when (event.name) {
            "SegmentEntry" -> eventSegmentChange(event, true)
            "SegmentExit" -> eventSegmentChange(event, false)
            else -> null
        }
    }

    /**
     * Counting the events for the log iterates the sequence once more before it is used.
     */
    @Synchronized
    override fun processEvents(key: String, events: Sequence<CachedEvent>) {
        logger.log("SegmentEventProcessor::processEvents($key) - " +
                "${events.toList().size}")

        val changes = events
            .sortedBy { it.time }
            .mapNotNull(this::segmentChange)

        logger.log("SegmentEventProcessor::processEvents - " +
                "entries: ${changes.filter { (_, v) -> v }.map { it.first.first }.toList()}")

        logger.log("SegmentEventProcessor::processEvents - " +
                "exits: ${changes.filter { (_, v) -> !v }.map { it.first.first }.toList()}")

        // With the example above and a matching key, {(1,"a"),(2,"b")} becomes {(2,"b"),(3,"c")}.
        val existing = if (key == segmentKey) currentSegments else emptySet()
        setSegmentState(key, applySegmentChanges(existing, changes))
    }

    override fun getSegmentStates(): Observable<Pair<String, Set<String>>> = segmentStateRelay.hide()

    @Synchronized
    override fun initialiseWithUser(user: String, states: Map<String, QueryState>) {
        logger.log("SegmentEventProcessor::initialiseWithUser($user)")
        setSegmentState(user, segmentsFromStates(states))
    }

    override fun createEventProcessing(
        segmentState: Engine
    ): Completable {

        val sessionIdFlowable = userProvider.getUserIdObservable()

        val segmentsFlowable =
            Observables.combineLatest(
                sessionIdFlowable,
                segmentState.getQueryStates(),
                configProvider.configuration().map { it.eventsCacheSizeLimit }
            )
                .filter { it.first.userId == it.second.first }
                .map { Triple(it.first, it.second.second, it.third) }
                .subscribeOn(Schedulers.io())
                .timestamp()
                .doOnNext { timedEvent ->
                    val entries = toEventEntities(timedEvent.value().second, timedEvent.time())
                    val maxEvents = timedEvent.value().third
                    // Updates the held segments before storing, so the next diff is taken against
                    // the post-change set.
                    processEvents(timedEvent.value().first.userId, entries)
                    val materialisedEntries = entries.toList()

                    if (materialisedEntries.isNotEmpty()) {
                        // Stores the events, passing the configured cache size limit; nothing is
                        // written when there was no change.
                        eventStore.insertWithStrategy(maxEvents, *materialisedEntries.toTypedArray())
                    }
                }
                .ignoreElements()

        return segmentsFlowable
    }
}
