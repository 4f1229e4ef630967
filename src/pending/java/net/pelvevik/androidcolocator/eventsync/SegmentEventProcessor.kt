package net.pelvevik.androidcolocator.eventsync

import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.a
import com.welredor.android.engine.i
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.c
import io.reactivex.rxkotlin.Observables
import java.util.Date
import net.pelvevik.androidcolocator.client.ClientInfo
import net.pelvevik.androidcolocator.config.ConfigProvider
import net.pelvevik.androidcolocator.eventmodel.CachedEvent
import net.pelvevik.androidcolocator.eventstore.EventDao
import net.pelvevik.androidcolocator.kc.b
import net.pelvevik.androidcolocator.kc.p

class SegmentEventProcessor(
    private val eventStore: EventDao,
    private val userProvider: SegmentSource,
    private val clientInfo: ClientInfo,
    private val configProvider: ConfigProvider,
    private val logger: a
) : SegmentEventProcessorApi {
    
    private var segmentKey: String? = null
    private var currentSegments: Set<Pair<Int, String>> = emptySet()

    private val segmentStateRelay: net.pelvevik.androidcolocator.id.a<Pair<String, Set<String>>> =
        net.pelvevik.androidcolocator.id.a.f()

    private fun segmentsFromStates(states: Map<String, QueryState>): Set<Pair<Int, String>> {
        return states.c()
    }

    private fun toEventEntities(states: Map<String, QueryState>, timestamp: Long): Sequence<CachedEvent> {
        val date = Date(timestamp)
        val newSegments: Set<Pair<Int, String>> = segmentsFromStates(states)
        // Only held segments whose number is still a key in the new states count, so a segment
        // missing from the map yields no exit event.
        val currentValidSegments = currentSegments
            .filter { segment -> states.containsKey(segment.first.toString()) }

        // Set difference on (number, id) pairs, so a segment whose id changes under the same
        // number gives both an exit and an entry.
        val newEntries = (newSegments - currentValidSegments).map { "SegmentEntry" to it.first }
        val newExits = (currentValidSegments - newSegments).map { "SegmentExit" to it.first }

        logger.c("SegmentEventProcessor::mapToEventEntities - " +
                "current segments: ${currentValidSegments.map { it.first }}")

        logger.c("SegmentEventProcessor::mapToEventEntities - " +
                "new entries: ${newEntries.map { it.second }.toList()}")

        logger.c("SegmentEventProcessor::mapToEventEntities - " +
                "new exits: ${newExits.map { it.second }.toList()}")

        // Every event in this batch carries the full new segment number list, not the list before
        // the change.
        val previousSegmentNumbers = newSegments.map { it.first }.toList()
        // Exits come before entries in the output sequence.
        return sequenceOf(newExits.asSequence(), newEntries.asSequence())
            .flatMap {
                it.map { (k, v) ->
                    val queryState = states[v.toString()].toOption()
                    CachedEvent(
                        userId = null,
                        eventType = k,
                        timestamp = date,
                        viewId = null,
                        sessionId = clientInfo.sessionId,
                        previousSegments = previousSegmentNumbers,
                        properties = queryState.map { state ->
                            mapOf(
                                "segment_number" to v,
                                "segment_id" to state.c(),
                                "client" to clientInfo.client
                            )
                        }.getOrElse { mapOf("segment_number" to v, "client" to clientInfo.client) },
                        status = "UNPUBLISHED"
                    )
                }
            }
    }

    private fun setSegmentState(key: String, rawNewSegments: Set<Pair<Int, String>>) {

        segmentKey = key

        logger.c("SegmentEventProcessor::setSegmentState($key) - " +
                "old size: ${currentSegments.size}, new size: ${rawNewSegments.size}")

        logger.c("SegmentEventProcessor::setSegmentState - " +
                "old segments: ${currentSegments.map { it.first }}")

        logger.c("SegmentEventProcessor::setSegmentState - " +
                "new segments: ${rawNewSegments.map { it.first }}")


        // Replaces the whole set; the relay then receives the key with the numbers as strings.
        currentSegments = rawNewSegments
        segmentStateRelay.onNext(key to currentSegments.map { it.first.toString() }.toSet())
    }

    private fun applySegmentChanges(segments: Set<Pair<Int, String>>, changes: Sequence<Pair<Pair<Int, String>, Boolean>>): Set<Pair<Int, String>> {
        // Works on a copy so the set passed in stays unchanged.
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
        // Numbers may arrive as Double or Integer depending on how the properties were read back,
        // so both are accepted.
        val segmentNumber = when (val entry = event.properties["segment_number"]) {
            is Double -> entry.toInt()
            is Integer -> entry as Int
            else -> null
        }
        val segmentId = event.properties["segment_id"] as? String
        // Events lacking a numeric segment number or a string segment id are dropped, so they
        // never change the state.
        return if (segmentNumber != null && segmentId != null) Pair(Pair(segmentNumber, segmentId), isEntry) else null
    }

    private fun segmentChange(event: CachedEvent): Pair<Pair<Int, String>, Boolean>? {
        return when (event.eventType) {
            "SegmentEntry" -> eventSegmentChange(event, true)
            "SegmentExit" -> eventSegmentChange(event, false)
            else -> null
        }
    }

    /**
     * Synchronized with initialiseWithUser so segmentKey and currentSegments are always updated
     * together.
     */
    @Synchronized
    override fun processEvents(key: String, events: Sequence<CachedEvent>) {
        logger.c("SegmentEventProcessor::processEvents($key) - " +
                "${events.toList().size}")

        // Sorted by timestamp so that an exit and an entry for the same segment apply in the order
        // they happened; the last one wins.
        val changes = events
            .sortedBy { it.timestamp }
            .mapNotNull(this::segmentChange)

        logger.c("SegmentEventProcessor::processEvents - " +
                "entries: ${changes.filter { (_, v) -> v }.map { it.first.first }.toList()}")

        logger.c("SegmentEventProcessor::processEvents - " +
                "exits: ${changes.filter { (_, v) -> !v }.map { it.first.first }.toList()}")

        // Changes only build on the held state when the key matches; a different key starts from
        // an empty set, so one user's segments never carry over to another.
        val existing = if (key == segmentKey) currentSegments else emptySet()
        setSegmentState(key, applySegmentChanges(existing, changes))
    }

    override fun getSegmentStates(): p<Pair<String, Set<String>>> = segmentStateRelay.hide()

    @Synchronized
    override fun initialiseWithUser(user: String, states: Map<String, QueryState>) {
        logger.c("SegmentEventProcessor::initialiseWithUser($user)")
        setSegmentState(user, segmentsFromStates(states))
    }

    override fun createEventProcessing(
        segmentState: i
    ): b {

        val sessionIdFlowable = userProvider.userIdAndSessionId()

        val segmentsFlowable =
            Observables.combineLatest(
                sessionIdFlowable,
                segmentState.f(),
                configProvider.configuration.map { it.eventsCacheSizeLimit }
            )
                .filter { it.first.userId == it.second.first }
                .map { Triple(it.first, it.second.second, it.third) }
                .subscribeOn(net.pelvevik.androidcolocator.hd.a.c())
                .timestamp()
                .doOnNext { timedEvent ->
                    val entries = toEventEntities(timedEvent.b().second, timedEvent.a())
                    // Passed as the store's size limit, taken from the latest configuration
                    // emitted alongside the segment state.
                    val maxEvents = timedEvent.b().third
                    // The sequence is lazy, so it is built again here and again below; both passes
                    // compare against currentSegments, so the state must not change between them.
                    processEvents(timedEvent.b().first.userId, entries)
                    // Runs after processEvents has replaced currentSegments, so the exits and
                    // entries recomputed here are the ones left after that update.
                    val materialisedEntries = entries.toList()

                    // An unchanged segment set yields no events, so nothing is written to the
                    // store.
                    if (materialisedEntries.isNotEmpty()) {
                        eventStore.insertEvents(maxEvents, *materialisedEntries.toTypedArray())
                    }
                }
                .ignoreElements()

        return segmentsFlowable
    }
}
