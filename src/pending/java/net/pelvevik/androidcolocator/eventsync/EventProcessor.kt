package net.pelvevik.androidcolocator.eventsync

import arrow.core.Tuple4
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.engine.model.Event
import net.pelvevik.androidcolocator.kc.Completable
import net.pelvevik.androidcolocator.kc.Observable
import net.pelvevik.androidcolocator.nc.Action
import net.pelvevik.androidcolocator.nc.Consumer
import net.pelvevik.androidcolocator.nc.Function
import net.pelvevik.androidcolocator.nc.Predicate
import net.pelvevik.androidcolocator.dao2.EventDao
import net.pelvevik.androidcolocator.vb.CachedEvent

class EventProcessor(
    private val scheduler: SegmentSource,
    private val metrics: com.welredor.android.metrics.e,
    private val dao: EventDao,
    private val logger: com.welredor.android.common.a,
) {

    /**
     * The cached time is turned into a date string through the shared DateAdapter.
     */
    private fun buildEvent(
        cached: CachedEvent,
        sessionId: String
    ) = Event(
        cached.name,
        cached.properties,
        DateAdapter.b.toDateString(cached.time),
        sessionId
    )

    fun processEvents(
        engine: com.welredor.android.engine.b,
        source: com.welredor.android.engine.d,
        stream: com.welredor.android.engine.h,
    ): Completable {
        // Ids of events already passed on but not yet stored as processed; shared by both stages
        val seen = mutableSetOf<String>()
        return io.reactivex.rxkotlin.c.a(
            com.welredor.android.common.d.b(
                dao.hasUnprocessedEvents()
                    .q(TrueFilter)
                    .z { dao.unprocessedEvents() }
                    .E(UnseenEventFilter(seen))
                    .q(NonEmptyListFilter),
                logger,
                "Attempting to process events"
            )
                .W(),
            scheduler.userIdAndSessionId()
        )
            .switchMap(
                SegmentLookup(
                    stream = stream
                )
            )
            .doOnNext(ProcessedEventsConsumer(this, engine, source, seen))
            .ignoreElements()
    }

    object TrueFilter : Predicate<Boolean> {
        override fun test(t: Boolean): Boolean = t
    }

    object NonEmptyListFilter : Predicate<List<CachedEvent>> {
        override fun test(t: List<CachedEvent>) = t.isNotEmpty()
    }

    class UnseenEventFilter(val seen: MutableSet<String>) : Function<List<CachedEvent>, List<CachedEvent>> {
        override fun apply(t: List<CachedEvent>): List<CachedEvent> {
            val events = mutableListOf<CachedEvent>()

            // The check and the insert share one lock. A batch emitted again while an earlier copy
            // is still in flight then yields only the ids that were not yet seen. Ids already
            // present are added again, which leaves the set unchanged.
            synchronized(seen) {
                t.forEach {
                    if (!seen.contains(it.id)) {
                        events.add(it)
                    }
                }

                seen.addAll(t.map { it.id })
            }

            return events
        }
    }

    class SegmentLookup(
        private val stream: com.welredor.android.engine.h,
    ) : Function<
            Pair<List<CachedEvent>, UserIdAndSessionId>,
            Observable<Tuple4<List<CachedEvent>, String, String, List<Int>>>
            > {
        // Keeps only the segment entries that belong to the current user
        class MatchingKeyFilter(private val ids: UserIdAndSessionId) : Predicate<Pair<String, List<Int>>> {
            /**
             * Matches on userId only. Segment entries for any other user are ignored.
             */
            override fun test(t: Pair<String, List<Int>>): Boolean =
                t.first == ids.userId
        }

        object SecondSelector : Function<Pair<String, List<Int>>, List<Int>> {
            override fun apply(value: Pair<String, List<Int>>): List<Int> = value.second
        }

        class EventTupleMapper(
            private val events: List<CachedEvent>,
            private val ids: UserIdAndSessionId,
        ) : Function<
                List<Int>,
                Tuple4<List<CachedEvent>, String, String, List<Int>>
                > {
            /**
             * The tuple order is events, userId, sessionId, segments. The destructuring in accept
             * relies on exactly this order.
             */
            override fun apply(value: List<Int>) = Tuple4(events, ids.userId, ids.sessionId, value)
        }

        override fun apply(
            value: Pair<List<CachedEvent>, UserIdAndSessionId>
        ) = value
            .first
            .let { events ->
                value.second.let { ids ->
                    stream
                        .c()
                        .filter(MatchingKeyFilter(ids))
                        .map(SecondSelector)
                        .firstOrError()
                        .s(EventTupleMapper(events, ids))
                        .E()
                }
            }
    }

    class ProcessedEventsConsumer(
        private val processor: EventProcessor,
        private val engine: com.welredor.android.engine.b,
        private val source: com.welredor.android.engine.d,
        private val seen: MutableSet<String>,
    ) : Consumer<Tuple4<List<CachedEvent>, String, String, List<Int>>> {
        class ProcessEventsRunnable(
            private val consumer: ProcessedEventsConsumer,
            private val events: List<CachedEvent>,
            private val sessionId: String,
        ) : Action {
            override fun run() {
                consumer.processor.metrics.b(
                    { consumer.engine.v(events.map { consumer.processor.buildEvent(it, sessionId) }) },
                    TimestampToMetric
                )
                consumer.processor.metrics.c()
            }

            object TimestampToMetric : (Long) -> com.welredor.android.metrics.b {
                override fun invoke(ts: Long) = com.welredor.android.metrics.b.d.d(ts)
            }
        }

        override fun accept(value: Tuple4<List<CachedEvent>, String, String, List<Int>>) {
            // Component order mirrors EventTupleMapper, so the second string is the session id.
            val (events, userId, sessionId, segments) = value
            // The engine is handed the events before they are stored with their user, session and
            // segments.
            Completable
                .n(ProcessEventsRunnable(this, events, sessionId))
                .y(source.w())
                .e()

            processor.dao.updateEvents(
                events.map {
                    // Stores copies carrying the ids and segments that were current when the batch
                    // was processed.
                    it.copy(
                        userId = userId,
                        sessionId = sessionId,
                        segments = segments
                    )
                }
            )

            // Ids leave the set only after updateEvents has run. Until then, a fresh batch listing
            // the same events drops them in UnseenEventFilter, so the engine never gets them
            // twice.
            synchronized(seen) {
                seen.removeAll(events.map { e -> e.id })
            }

        }
    }
}
