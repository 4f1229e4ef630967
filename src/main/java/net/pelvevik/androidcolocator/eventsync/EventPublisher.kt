package net.pelvevik.androidcolocator.eventsync

import arrow.core.Either
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.TrackBatchEventResponse
import com.welredor.android.event.api.model.TrackEventBody
import com.welredor.android.common.Logger
import com.welredor.android.common.isClientError
import com.welredor.android.common.isSuccessful
import com.welredor.android.common.logOnError
import com.welredor.android.common.logOnNext
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import net.pelvevik.androidcolocator.config.ConfigProvider
import net.pelvevik.androidcolocator.dao2.EventDao
import net.pelvevik.androidcolocator.eventmodel.CachedEvent
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Extracts events from the DB and passes them on to the API to be published.
 *
 * The count of unpublished events is combined with the latest configuration: publishing starts
 * immediately once a full batch is waiting, otherwise after the configured delay.
 */
internal class EventPublisher(
    private val eventApi: EventApi,
    private val eventDao: EventDao,
    private val networkMonitor: NetworkErrorHandler,
    private val metrics: MetricTracker,
    private val logger: Logger,
    private val configProvider: ConfigProvider
) {

    /**
     * Throws on the first event with a null userId or sessionId, so one such event makes the whole
     * batch fail to build before any request is sent.
     */
    private fun toTrackEventBodies(events: List<CachedEvent>): List<TrackEventBody> =
        events.map {
            TrackEventBody(
                it.userId ?: throw IllegalStateException("userId is null"),
                it.name,
                it.time,
                it.sessionId ?: throw IllegalStateException("sessionId is null"),
                it.visitId,
                it.segments,
                it.properties
            )
        }

    /**
     * Updates the stored status of an event based on its track response.
     * @see com.welredor.android.event.api.model.TrackEventResponse
     */
    private fun handleTrackResponse(event: CachedEvent, response: TrackBatchEventResponse) {
        // Either.Right carries the parsed response, which sets the stored time and a status picked
        // by the response code; Either.Left marks the event INVALID and keeps its original time.
        when (val result = response.result) {
            is Either.Right ->
                eventDao.updateWelredorId(
                    event.id,
                    result.b.time,
                    when {
                        response.code.isSuccessful() -> result.b.id
                        response.code.isClientError() -> "INVALID"
                        else -> "UNPUBLISHED"
                    }
                )
            is Either.Left -> {
                // The event is marked INVALID after logging, so it is never picked up again as
                // unpublished.
                logger.error("Error publishing event:\n${result.a.message}")
                eventDao.updateWelredorId(
                    event.id,
                    event.time,
                    "INVALID"
                )
            }
        }
    }

    /**
     * The set is shared by every emission of this stream and guarded by its own monitor, because
     * responses arrive on other threads while a new batch is being built.
     */
    fun syncEvents(): Completable {
        // Add the Event ID to a local in-flight set while the Event is handled
        // This means the next batch, which overlaps with events in flight, will not include that event (as it's in flight)
        val inFlightEvents = mutableSetOf<Long>()

        return Flowables.combineLatest(
            eventDao.countUnpublishedEvents(), // Count of the unpublished events
            configProvider.configuration()
                .toFlowable(BackpressureStrategy.LATEST) // Stream of the latest config
        )
            .distinctUntilChanged()
            .debounce { RetryDelay.computeRetryDelay(it) }
            // Off the timer's thread: disposing a zero timer can interrupt the work that it started
            .observeOn(Schedulers.io())
            .filter { PositiveCountFilter.hasPositiveCount(it) } // Check that the count is greater than zero before continuing
            .switchMapCompletable { (_, config) ->
                // Pull from the DB the list of events that haven't been published yet
                eventDao.getUnpublishedEvents()
                    // Filter out any events that were in the last batch and are still in-flight waiting for a response
                    .map { records ->
                        val trimmed = arrayListOf<CachedEvent>()
                        // The full record list is added to the set, not only the trimmed part. An
                        // event that is already in flight is added again, which has no effect on a
                        // set.
                        synchronized(inFlightEvents) {
                            for (event in records) {
                                if (!inFlightEvents.contains(event.id)) {
                                    trimmed.add(event)
                                }
                            }
                            // If two batches overlap, removing the ids of one batch also clears
                            // ids that the other batch listed, so those events can be sent again
                            // before the first response comes back.
                            records
                                .map { it.id }
                                .let { inFlightEvents.addAll(it) }
                        }
                        // An empty list here yields no chunks, so no request is sent.
                        trimmed
                    }
                    // Map the list of events to a pair that included the config
                    .map { it to config }
                    .flatMapCompletable { (unpublishedEvents, configuration) ->
                        // Split the events into batches of the configured size
                        Flowable.fromIterable(unpublishedEvents.chunked(configuration.eventBatchSize))
                            .filter { it.isNotEmpty() }
                            .logOnNext(logger, "Attempting to publish events")
                            // This will trigger asynchronous publish operations and merge the responses onto this stream
                            .flatMap { batch ->
                                eventApi.trackEvents(
                                    false,
                                    toTrackEventBodies(batch)
                                )
                                    .doOnEvent { _, _ ->
                                        // Remove the events from the in-flight set
                                        synchronized(inFlightEvents) {
                                            // This runs on both success and error, so a failed
                                            // batch is released and becomes eligible for the next
                                            // count change.
                                            inFlightEvents.removeAll(batch.map { it.id })
                                        }
                                        // The size metric is recorded for every attempt, whatever
                                        // the outcome.
                                        metrics.trackMetric(Metric.batchSizeTotal(batch.size))
                                    }
                                    .compose(networkMonitor.reportErrors { "Error tracking events" })
                                    .logOnError(logger, "publishing events")
                                    .doOnError {
                                        // Client error codes (4xx) make the whole batch
                                        // INVALID, and no failure metric is recorded for them.
                                        if (it is HttpException && it.code().isClientError()) {
                                            for (event in batch) {
                                                eventDao.updateWelredorId(
                                                    event.id,
                                                    event.time,
                                                    "INVALID"
                                                )
                                            }
                                        } else {
                                            // IOException and any other HttpException leave the
                                            // events UNPUBLISHED, so a later count or config
                                            // emission resends them. Any other Throwable marks the
                                            // batch INVALID.
                                            if (it is IOException || (it is HttpException)) {
                                                // no op, will retry
                                            } else {
                                                for (event in batch) {
                                                    eventDao.updateWelredorId(
                                                        event.id,
                                                        event.time,
                                                        "INVALID"
                                                    )
                                                }
                                            }
                                            // The failure metric is recorded on every branch
                                            // except the client error one above.
                                            metrics.trackMetric(Metric.batchNoResponseTotal(batch.size))
                                        }
                                    }
                                    .toMaybe()
                                    .onErrorResumeNext { _: Throwable -> Maybe.empty<List<TrackBatchEventResponse>>() }
                                    // Pair each event of the batch with its response
                                    .flatMapObservable { responses ->
                                        Observables.zip(
                                            Observable.fromIterable(batch),
                                            Observable.fromIterable(responses)
                                        ).doOnNext { (event, response) -> handleTrackResponse(event, response) }
                                    }
                                    .toFlowable(BackpressureStrategy.ERROR)
                            }
                            .ignoreElements()
                    }
            }
    }

    // Publish immediately once a full batch is waiting, otherwise wait for the configured delay
    private object RetryDelay {
        /**
         * Example: with eventBatchSize = 10 and eventBatchDelaySeconds = 5, a count of 10 or more publishes after 0 seconds,
         * while a count of 3 waits 5 seconds. Because debounce restarts the timer on every new
         * count, steady inserts below the batch size keep delaying the publish.
         */
        fun computeRetryDelay(
            pair: Pair<Int, SdkConfiguration>
        ): Flowable<Long> {
            return Flowable.timer(
                if (pair.first >= pair.second.eventBatchSize) 0L else pair.second.eventBatchDelaySeconds,
                TimeUnit.SECONDS
            )
        }
    }

    // Filter when we have no unpublished events
    private object PositiveCountFilter {
        /**
         * A zero count still restarts the debounce timer but is dropped here, so an empty table
         * never triggers a DB read.
         */
        fun hasPositiveCount(pair: Pair<Int, SdkConfiguration>): Boolean = pair.first > 0
    }
}
