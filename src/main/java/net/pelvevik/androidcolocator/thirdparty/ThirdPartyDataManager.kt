/*
 * Stores third-party segment data as cached events and tracks the latest user segment list.
 * write() takes the current user id and cache size limit once, turns each provider entry into a
 * "ThirdPartySegments" event marked "UNPUBLISHED" and inserts them on the io scheduler, logging
 * any failure. write() also pushes the map to thirdPartyDataSubject right away, without waiting
 * for the insert. querySegments() feeds segmentsSubject, which is the state write() reads when it
 * builds its events.
 */
package net.pelvevik.androidcolocator.thirdparty

import android.annotation.SuppressLint
import com.welredor.android.engine.Engine
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import net.pelvevik.androidcolocator.config.ConfigProvider
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger
import net.pelvevik.androidcolocator.client.ClientInfo
import net.pelvevik.androidcolocator.eventsync.SegmentSource
import net.pelvevik.androidcolocator.dao2.EventDao
import net.pelvevik.androidcolocator.eventmodel.CachedEvent
import java.util.Date

internal class ThirdPartyDataManager (
    private val eventsDao: EventDao,
    private val segmentSource: SegmentSource,
    private val clientInfoProvider: ClientInfo,
    private val configProvider: ConfigProvider,
    private val logger: ErrorLogger
) : ThirdPartyDataWriter, SegmentQueryHandler {

    /**
     * A PublishSubject replays nothing, so only subscribers already present when write() runs get
     * the map.
     */
    private val thirdPartyDataSubject = PublishSubject.create<Map<String, List<String>>>()
    /**
     * Holds the latest (userId, segment ids) pair; its value is null until querySegments first
     * runs.
     */
    private val segmentsSubject = BehaviorSubject.create<Pair<String, List<Int>>>()

    /**
     * The Disposable from subscribeBy is dropped, so the insert cannot be cancelled and write()
     * returns before it finishes.
     */
    @SuppressLint("CheckResult")
    override fun write(data: Map<String, List<String>>) {

        // zip pairs the first user id with the first cache limit, and firstOrError keeps only that
        // pair. Later user or config changes do not affect this write, and an empty source becomes
        // an error that is logged.
        Observables.zip(
            segmentSource.getUserIdObservable(),
            configProvider.configuration().map { it.eventsCacheSizeLimit }
        )
            .firstOrError()
            .flatMap { (userAndSession, maxEvents) ->
                // The latest segments published so far; with none yet, or another user's, the
                // default empty list is used at once.
                Observable.fromIterable(listOfNotNull(segmentsSubject.value))
                    .filter { it.first == userAndSession.userId }
                    .map { it.second }
                    .first(listOf())
                    .map { segmentList -> data.toEvents(  )   }
                    // store the events, capped at the configured cache size
                    .flatMap { events ->
                        Single.fromCallable{ eventsDao.insertWithStrategy(maxEvents, *events.toTypedArray()) } }
            }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    logger.reportError("Cannot persist third party data event", it)
                           },
                onSuccess = {}
            )

        // This runs on the caller's thread whether or not the insert later succeeds.
        thirdPartyDataSubject.onNext(data)
    }

    /**
     * The given pair is published before the engine emits, so segmentsSubject has a value at once;
     * each engine emission then replaces it.
     */
    override fun querySegments(
        segments: Pair<String, List<Int>>,
        querySegmentsProvider: Engine): Completable {
        segmentsSubject.onNext(segments)
        // The Completable finishes when the engine's stream completes, and engine errors pass
        // through to the caller.
        return querySegmentsProvider.getSegments()
            .doOnNext {
                segmentsSubject.onNext(it)
            }
            .ignoreElements()
    }

    /**
     * Builds one event per map entry, so {"a" to ["x","y"], "b" to []} gives two events, and the
     * first has data_provider "a" and segments ["x","y"]. An empty map gives an empty list.
     */
    private fun  Map<String, List<String>>.toEvents() =
        asSequence()
            .map { (dataProvider, data) ->
                val info =mapOf(
                    "data_provider" to dataProvider,
                    "segments" to data,
                    "client" to clientInfoProvider.client)
                // Each event gets the current time and the info map; the remaining arguments are
                // fixed values (zero, null or empty).
                CachedEvent(
                    0L,
                    null,
                    "ThirdPartySegments",
                    Date(System.currentTimeMillis()),
                    null,
                    null,
                    listOf(),
                    info,
                    "UNPUBLISHED")
            }
            .toList()
}
