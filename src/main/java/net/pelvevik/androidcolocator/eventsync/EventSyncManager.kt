/*
 * Keeps a local event store and an engine in step with the current user and session.
 * buildSyncPipeline watches session changes: a changed user gets a fresh API fetch, while the same
 * user reads stored events and fetches only those whose ids are not stored yet. Each result is
 * zipped with one snapshot of third-party data, lookalike data, connectivity and the cache size
 * limit. It is then applied on the engine's scheduler by updating segment state, the engine and
 * the DAO. fetchEvents limits API calls to a per-user interval kept in the RepositoryAdapter and
 * turns any failure into an empty list.
 */
package net.pelvevik.androidcolocator.eventsync

import arrow.core.Tuple7
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.Logger
import com.welredor.android.common.RepositoryAdapter
import com.welredor.android.common.logOnError
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.common.pairwise
import com.welredor.android.engine.Engine
import com.welredor.android.engine.model.Event
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.GetEventResponse
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Date
import net.pelvevik.androidcolocator.config.ConfigProvider
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkErrorHandler
import net.pelvevik.androidcolocator.dao2.EventDao
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger
import net.pelvevik.androidcolocator.lookalike.LookalikeProvider
import net.pelvevik.androidcolocator.eventmodel.CachedEvent
import net.pelvevik.androidcolocator.thirdparty.ThirdPartyDataProcessor

/**
 * clock supplies the current time in milliseconds, since it is compared with a stored fetch time
 * plus an interval converted from seconds.
 */
internal class EventSyncManager(
    private val sessionIdProvider: SegmentSource,
    private val eventDao: EventDao,
    private val eventApi: EventApi,
    private val cache: RepositoryAdapter<Pair<String, Long>>,
    private val fetchTimes: FetchTimeStore,
    private val configProvider: ConfigProvider,
    private val lookalikeProvider: LookalikeProvider,
    private val thirdPartyDataProcessor: ThirdPartyDataProcessor,
    private val userIdStateManager: SegmentEventProcessorApi,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val networkStatusProvider: NetworkErrorHandler,
    private val metricsTracker: MetricTracker,
    private val errorLogger: ErrorLogger,
    private val logger: Logger,
    private val clock: () -> Long
) {
    /**
     * Returns a Completable that emits no items and completes or fails with the session stream;
     * nothing runs until it is subscribed. schedulers only supplies the scheduler for the state
     * updates, and updatePublisher receives updateUser or updateSession.
     */
    fun buildSyncPipeline(
        updatePublisher: Engine,
        schedulers: Engine
    ): Completable {
        // switchMapSingle disposes the work for an earlier session when a newer one arrives, so
        // only the latest session's results reach the side effects below.
        return sessionIdProvider
            .getUserIdObservable()
            .pairwise()
            // Pairs the current session with whether its user differs from the previous one
            .map { (previous, current) -> current to (current.userId != previous.userId) }
            .switchMapSingle { (session, userChanged) ->
                val userEvents =
                    when {
                        // A new user gets its events from the API
                        userChanged -> fetchEventsFromApi(session.userId, true)
                        // The same user combines processed events from the DB with newly fetched ones
                        else -> loadProcessedEvents(session.userId, true)
                    }
                // Each source contributes only its first value, so the tuple is a snapshot taken
                // when the session changed; later changes to config, connectivity or lookalike
                // data do not start a sync on their own. An error from any of the five sources
                // fails the returned Completable.
                Singles.zip(
                    userEvents,
                    thirdPartyDataProcessor.observeThirdPartyData().firstOrError(),
                    lookalikeProvider.observeLookalikeData().firstOrError(),
                    networkConnectivityProvider.networkStatus().firstOrError()
                        .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED },
                    configProvider
                        .configuration()
                        .firstOrError()
                        .map { it.eventsCacheSizeLimit }
                ) { t1, t2, t3, t4, t5 ->
                    Tuple7(session, userChanged, t1, t2, t3, t4, t5)
                }
            }
            .distinctUntilChanged()
            .observeOn(schedulers.scheduler)
            .doOnNext { (session, userIdentified, userEvents, map, lookalikeData, isOnline, maxCached) ->
                val cached = userEvents.cached
                // In the user-changed case both lists come from fetchEventsFromApi, where
                // unprocessed is empty; in the same-user case cached holds the stored rows and
                // unprocessed holds only the new ones.
                val unprocessed = userEvents.unprocessed

                // For a changed user the engine is rebuilt from the full event history, and the
                // fetched events are persisted only after that state has been published.
                if (userIdentified) {
                    // update user state with the cached events
                    userIdStateManager.processEvents(session.userId, cached.asSequence())
                    // toEventModel formats each time as a date string for the engine.
                    val events = cached.asSequence().map { it.toEventModel() }.toList()

                    logger.log("EngineUserIdStateManager - update user (total cached events - ${events.size})")

                    // update the engine with the new state, timing it
                    metricsTracker.trackTime({
                        // blockingFirst waits on the engine scheduler for the current segment
                        // states. The identifiers are used only if they belong to this user, so
                        // states still keyed to the previous user give an empty set.
                        val userIdentifiers = userIdStateManager.getSegmentStates().blockingFirst()
                            .toOption()
                            .filter { session.userId == it.first }
                            .map { it.second }
                            .getOrElse { emptySet() }
                        // maxCached goes to the engine here and is also the size limit for the DAO
                        // insert below.
                        updatePublisher.updateUser(
                            session.userId,
                            session.sessionId,
                            events,
                            map,
                            userIdentifiers,
                            lookalikeData,
                            maxCached
                        )
                    }, { startTime -> Metric.initialisationTaskDuration(startTime) })
                    // Sent after the timed update has been recorded; the total metric records
                    // whether the device was online when the snapshot was taken.
                    metricsTracker.sendMetrics()
                    metricsTracker.trackMetric(Metric.initialisationTotal(isOnline))

                    // persistCachedEvents selects the list to store. Coming from
                    // fetchEventsFromApi it is true, so the whole fetched list is inserted, with
                    // maxCached passed to the DAO's insert strategy.
                    eventDao.insertWithStrategy(maxCached, *(if (userEvents.persistCachedEvents) cached else unprocessed).toTypedArray())
                    // latestFetchedEventTime is the newest time in the fetched list, or null when
                    // that list is empty, and is passed as is.
                    fetchTimes.setLatestEventTime(session.userId, userEvents.latestFetchedEventTime)
                } else {
                    logger.log("EngineUserIdStateManager - update session")
                    // Only the new events go to the state manager and the DAO, because the stored
                    // ones were processed before they were inserted in an earlier sync.
                    userIdStateManager.processEvents(session.userId, unprocessed.asSequence())
                    eventDao.insertWithStrategy(maxCached, *unprocessed.toTypedArray())
                    // The stored latest event time is advanced only when new events arrived, so an
                    // empty fetch keeps the earlier value for the next request.
                    userEvents.latestFetchedEventTime?.let { fetchTimes.setLatestEventTime(session.userId, it) }
                    // update the engine with the new session
                    updatePublisher.updateSession(session.userId, session.sessionId)
                }
            }
            .ignoreElements()
    }

    /**
     * Reads the user's stored events on the IO scheduler, fetches from the API, and keeps only
     * responses whose id is not among the stored welredorIds. latestFetchedEventTime comes from
     * all fetched responses, duplicates included. Example: stored ids {a, b} and fetched {b, c}
     * give unprocessed [c].
     */
    fun loadProcessedEvents(userId: String, runCatching: Boolean): Single<UserEvents> {
        return eventDao
            .getEventsForUser(userId)
            .flatMap { cached ->
                // Fetch from API
                fetchEvents(userId, runCatching).map { responses -> responses to cached }
            }
            .subscribeOn(Schedulers.io())
            .flatMap { (events, cache) ->
                Single.just(events to cache)
                    .compose(createEventTransformer())
                    .map {
                        UserEvents(
                            false,
                            cache,
                            it.toList(),
                            events.latestResponseDate()
                        )
                    }
            }
    }

    /**
     * Maps every fetched response to a CachedEvent without reading the DAO. The list becomes
     * cached with persistCachedEvents true, so buildSyncPipeline rebuilds the engine from it and
     * stores it. defer builds the request only on subscription.
     */
    fun fetchEventsFromApi(userId: String, runCatching: Boolean): Single<UserEvents> {
        return Single.defer {
            fetchEvents(userId, runCatching).map { it.map { it.toCachedEvent() } }
        }
            .map {
                UserEvents(
                    true,
                    cached = it,
                    unprocessed = emptyList(),
                    latestFetchedEventTime = it.latestEventDate()
                )
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Returns an empty list when the interval has not passed or when anything fails, so callers
     * never get an error from this method. The interval is eventCacheDurationSeconds in
     * milliseconds, e.g. 600 becomes 600000.
     */
    private fun fetchEvents(userId: String, runCatching: Boolean): Single<List<GetEventResponse>> {
        return configProvider
            .configuration()
            .firstOrError()
            .map { it.eventCacheDurationSeconds }
            .subscribeOn(Schedulers.io())
            .flatMap { cacheDuration ->
                when {
                    isFetchDue(userId, cacheDuration * 1_000L) -> {
                        // The stored latest event time, if any, is sent as the date argument
                        // formatted by DateAdapter; without one, null is passed.
                        val lastFetch = fetchTimes.getLatestEventTime(userId)
                        eventApi
                            .getEvents(userId, lastFetch?.let(DateAdapter::toDateString))
                            .compose(networkStatusProvider.reportErrors { "Error retrieving events for user $userId" })
                            .logOnError(logger, "fetching events")
                            .doOnSuccess {
                                // The fetch time is recorded only after a successful response, so
                                // a failed request leaves the interval unchanged and the next sync
                                // tries again.
                                storeFetchTime(userId)
                            }
                            // After an IOException, retry once the network is connected again
                            .retryWhen { errors ->
                                when {
                                    // With runCatching true, an IOException resubscribes to
                                    // getEvents each time connectivity reports a state other than
                                    // NOT_CONNECTED. Any other error ends the retry and reaches
                                    // onErrorReturn.
                                    runCatching -> {
                                        errors.flatMap { e ->
                                            when (e) {
                                                is IOException -> networkConnectivityProvider.networkStatus()
                                                    .toFlowable(BackpressureStrategy.ERROR)
                                                    .filter { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                                                    .map<Any> { it }
                                                else -> Flowable.error<Any>(e)
                                            }
                                        }
                                    }
                                    else -> {
                                        // Without runCatching every error is passed on at once, so
                                        // a failure becomes an empty list below.
                                        errors.flatMap { e -> Flowable.error<Any>(e) }
                                    }
                                }
                            }
                    }
                    else -> Single.just(emptyList())
                }
            }
            .onErrorReturn { emptyList() }
    }

    // True when no fetch is stored for this user or the interval since the last one has passed
    private fun isFetchDue(userId: String, interval: Long): Boolean {
        // Only one user's fetch time is stored under this key, so switching users makes the fetch
        // due. Example: last fetch 1000000 with interval 300000 and clock 1300000 gives 1300000 <
        // 1300000, false, not due; at 1300001 it is due.
        return cache
            .get("userIdToLastEventFetchMillis")
            .toOption()
            .filter { it.first == userId }
            .map { (_, lastFetchMillis) -> lastFetchMillis + interval < clock() }
            .getOrElse { true }
    }

    private fun storeFetchTime(userId: String) {
        try {
            // Overwrites the single entry, replacing any other user's time.
            cache.store("userIdToLastEventFetchMillis", userId to clock())
        } catch (e: Exception) {
            // Storage failures are reported but swallowed, so the fetched events still reach the
            // caller.
            errorLogger.reportError("Unable to persist last event fetch time", e)
        }
    }

    /**
     * Null segments and properties become empty, and the response id is kept as welredorId for the
     * duplicate check in createEventTransformer.
     */
    private fun GetEventResponse.toCachedEvent() = CachedEvent(
        userId = userId,
        name = name,
        time = time,
        sessionId = sessionId,
        visitId = visitId,
        segments = segments.orEmpty(),
        properties = properties ?: emptyMap(),
        welredorId = id
    )

    private fun CachedEvent.toEventModel() = Event(name, properties, DateAdapter.toDateString(time), sessionId)

    /**
     * Returns null for an empty list, which loadProcessedEvents passes on as
     * latestFetchedEventTime.
     */
    private fun List<GetEventResponse>.latestResponseDate() = maxOfOrNull { it.time }

    /**
     * Same rule for converted events, used by fetchEventsFromApi.
     */
    private fun List<CachedEvent>.latestEventDate() = maxOfOrNull { it.time }

    // Keeps the fetched events that are not cached yet, converted to cached events
    private fun createEventTransformer() =
        SingleTransformer<Pair<List<GetEventResponse>, List<CachedEvent>>, Sequence<CachedEvent>> {
            // Each fetched event is compared with every stored one, so the cost grows with the
            // product of both list sizes. The Sequence is lazy and is evaluated when
            // loadProcessedEvents calls toList.
            it.map { (events, cachedEvents) ->
                events
                    .asSequence()
                    .filterNot { event ->
                        cachedEvents.any { cachedEvent -> event.id == cachedEvent.welredorId }
                    }
                    .map { it.toCachedEvent() }
            }
        }

    /**
     * Holds one sync result: persistCachedEvents decides whether cached or unprocessed is inserted
     * for a changed user, and latestFetchedEventTime is null when nothing was fetched.
     */
    data class UserEvents(
        val persistCachedEvents: Boolean,
        val cached: List<CachedEvent>,
        val unprocessed: List<CachedEvent>,
        val latestFetchedEventTime: Date?
    )
}
