/*
 * Turns stored events that have no user yet into engine events and marks them as processed.
 * Whenever the dao reports unprocessed events, a batch of not-yet-seen events is paired with the
 * latest user and session ids. The engine's segments for that user are then looked up, the events
 * are handed to the engine on its scheduler, and the rows are updated with user, session and
 * segments. A shared set of ids keeps an event from being passed on twice while its batch is in
 * flight. Ids leave that set once their rows are stored, or when a lookup is cancelled before it
 * gives a result.
 */
package net.pelvevik.androidcolocator.eventsync

import arrow.core.Tuple4
import com.welredor.android.common.Logger
import com.welredor.android.common.logOnNext
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.engine.Engine
import com.welredor.android.engine.model.Event
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.Observables
import net.pelvevik.androidcolocator.dao2.EventDao
import net.pelvevik.androidcolocator.eventmodel.CachedEvent
import java.util.concurrent.atomic.AtomicBoolean

internal class EventProcessor(
    private val segmentSource: SegmentSource,
    private val metrics: MetricTracker,
    private val dao: EventDao,
    private val logger: Logger,
) {

    /**
     * Builds an engine Event from a cached row, formatting its time through DateAdapter and
     * attaching the given session id.
     */
    private fun buildEvent(
        cached: CachedEvent,
        sessionId: String
    ) = Event(
        cached.name,
        cached.properties,
        DateAdapter.toDateString(cached.time),
        sessionId
    )

    fun processEvents(
        engine: Engine,
        source: Engine,
        stream: Engine,
    ): Completable {
        // Ids of events already passed on but not yet stored as processed; shared by both stages
        val seen = mutableSetOf<Long>()
        // combineLatest emits again when either the batch or the user ids change, and switchMap
        // then disposes any unfinished lookup for the previous pair, which is why the dispose
        // handler below frees ids.
        return Observables.combineLatest(
            dao.hasUnprocessedEvents()
                .filter(TrueFilter)
                .flatMapSingle { dao.getEventsWithoutUser() }
                .map(UnseenEventFilter(seen))
                .filter(NonEmptyListFilter)
                .logOnNext(logger, "Attempting to process events")
                .toObservable(),
            segmentSource.getUserIdObservable()
        )
            .switchMap { value ->
                val emitted = AtomicBoolean(false)
                SegmentLookup(
                    stream = stream
                )
                    .apply(value)
                    .doOnNext { emitted.set(true) }
                    .doOnDispose {
                        // A lookup cancelled before it gave its result releases its ids, so a later batch picks them up again
                        if (!emitted.get()) {
                            synchronized(seen) {
                                seen.removeAll(value.first.map { e -> e.id })
                            }
                        }
                    }
            }
            .doOnNext(ProcessedEventsConsumer(this, engine, source, seen))
            .ignoreElements()
    }

    /**
     * Passes only true values, so batches are read only while the dao reports unprocessed events.
     */
    object TrueFilter : Predicate<Boolean> {
        override fun test(t: Boolean): Boolean = t
    }

    object NonEmptyListFilter : Predicate<List<CachedEvent>> {
        override fun test(t: List<CachedEvent>) = t.isNotEmpty()
    }

    class UnseenEventFilter(val seen: MutableSet<Long>) : Function<List<CachedEvent>, List<CachedEvent>> {
        /**
         * Returns the events whose ids are not in seen yet, then records every id of the list. For
         * example, ids [1,2,3] with seen {2} return events 1 and 3 and leave seen as {1,2,3}. An
         * all-seen list becomes empty, and NonEmptyListFilter drops it.
         */
        override fun apply(t: List<CachedEvent>): List<CachedEvent> {
            val events = mutableListOf<CachedEvent>()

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

    /**
     * Maps one pair of events and ids to a single tuple of events, user id, session id and that
     * user's segment list. If getSegments completes with no entry for the user, firstOrError emits
     * an error, and that error ends the whole processing Completable.
     */
    class SegmentLookup(
        private val stream: Engine,
    ) : Function<
            Pair<List<CachedEvent>, UserIdAndSessionId>,
            Observable<Tuple4<List<CachedEvent>, String, String, List<Int>>>
            > {
        // Keeps only the segment entries that belong to the current user
        class MatchingKeyFilter(private val ids: UserIdAndSessionId) : Predicate<Pair<String, List<Int>>> {
            override fun test(t: Pair<String, List<Int>>): Boolean =
                t.first == ids.userId
        }

        object SecondSelector : Function<Pair<String, List<Int>>, List<Int>> {
            override fun apply(value: Pair<String, List<Int>>): List<Int> = value.second
        }

        /**
         * Packs the batch, both ids and the matched segment list into the tuple that
         * ProcessedEventsConsumer unpacks in that order.
         */
        class EventTupleMapper(
            private val events: List<CachedEvent>,
            private val ids: UserIdAndSessionId,
        ) : Function<
                List<Int>,
                Tuple4<List<CachedEvent>, String, String, List<Int>>
                > {
            override fun apply(value: List<Int>) = Tuple4(events, ids.userId, ids.sessionId, value)
        }

        override fun apply(
            value: Pair<List<CachedEvent>, UserIdAndSessionId>
        ) = value
            .first
            .let { events ->
                value.second.let { ids ->
                    stream
                        .getSegments()
                        .filter(MatchingKeyFilter(ids))
                        .map(SecondSelector)
                        .firstOrError()
                        .map(EventTupleMapper(events, ids))
                        .toObservable()
                }
            }
    }

    class ProcessedEventsConsumer(
        private val processor: EventProcessor,
        private val engine: Engine,
        private val source: Engine,
        private val seen: MutableSet<Long>,
    ) : Consumer<Tuple4<List<CachedEvent>, String, String, List<Int>>> {
        class ProcessEventsRunnable(
            private val consumer: ProcessedEventsConsumer,
            private val events: List<CachedEvent>,
            private val sessionId: String,
        ) : Action {
            /**
             * Times the engine call, turning the measured value into a metric through
             * TimestampToMetric, and sends metrics only after the call returns.
             */
            override fun run() {
                consumer.processor.metrics.trackTime(
                    { consumer.engine.processEvents(events.map { consumer.processor.buildEvent(it, sessionId) }) },
                    TimestampToMetric
                )
                consumer.processor.metrics.sendMetrics()
            }

            object TimestampToMetric : (Long) -> Metric {
                override fun invoke(ts: Long) = Metric.querylanguageSeconds(ts)
            }
        }

        /**
         * Blocks the calling thread until engine processing finishes on the source engine's
         * scheduler, and only then stores the rows and frees their ids. If processing throws,
         * blockingAwait rethrows the error, the rows are not updated, and the ids stay in seen.
         */
        override fun accept(value: Tuple4<List<CachedEvent>, String, String, List<Int>>) {
            val (events, userId, sessionId, segments) = value
            Completable
                .fromAction(ProcessEventsRunnable(this, events, sessionId))
                .subscribeOn(source.scheduler)
                .blockingAwait()

            processor.dao.updateEvents(
                events.map {
                    // copy keeps every other field of the cached row and fills in the user,
                    // session and segments found by the lookup.
                    it.copy(
                        userId = userId,
                        sessionId = sessionId,
                        segments = segments
                    )
                }
            )

            synchronized(seen) {
                // Ids are freed only after the update, so a batch read in between still skips
                // these events.
                seen.removeAll(events.map { e -> e.id })
            }

        }
    }
}
