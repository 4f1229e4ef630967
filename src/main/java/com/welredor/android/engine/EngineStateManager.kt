/*
 * Waits for identity aliases to settle, then builds a script engine, loads it with the user's
 * script, query states, events, third-party, lookalike and segment data, and keeps it running with
 * a set of update and sync pipelines. Control starts in start, which chains waitForIdentify,
 * createEngine and the initialiseEngine transformer, then merges the long-running Completables
 * that feed and observe the engine. Query states are shared through the repository under the
 * "queryStates" key and through queryStatesSubject. Engine calls are moved onto engine.scheduler,
 * and the engine is closed on that same scheduler when the stream ends.
 */
package com.welredor.android.engine

import arrow.core.None
import arrow.core.Some
import arrow.core.Tuple4
import arrow.core.Tuple7
import arrow.core.Tuple9
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.Logger
import com.welredor.android.common.RepositoryAdapter
import com.welredor.android.common.logOnError
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.activeSegments
import com.welredor.android.lookalike.api.model.LookalikeData
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkConnectivityProvider
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import net.pelvevik.androidcolocator.alias.AliasDao
import net.pelvevik.androidcolocator.alias2.AliasEntity
import net.pelvevik.androidcolocator.config.ConfigProvider
import net.pelvevik.androidcolocator.dao2.EventDao
import net.pelvevik.androidcolocator.eventmodel.CachedEvent
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger
import net.pelvevik.androidcolocator.identity.IdentityProvider
import net.pelvevik.androidcolocator.lookalike.LookalikeProvider
import net.pelvevik.androidcolocator.aliasprovider.AliasProvider
import net.pelvevik.androidcolocator.eventsync.EventProcessor
import net.pelvevik.androidcolocator.eventsync.EventSyncManager
import net.pelvevik.androidcolocator.eventsync.FetchTimeStore
import net.pelvevik.androidcolocator.eventsync.SegmentEventProcessorApi
import net.pelvevik.androidcolocator.eventsync.SegmentSource
import net.pelvevik.androidcolocator.thirdparty.ThirdPartyDataProcessor
import net.pelvevik.androidcolocator.thirdparty.SegmentQueryHandler

/**
 * Responsible for creating and using Engine instances
 */
internal class EngineStateManager(
    private val moshi: Moshi,
    private val queryStatesSubject: BehaviorSubject<Pair<String, Map<String, QueryState>>>,
    private val sessionIdProvider: SegmentSource,
    private val scriptProvider: ScriptProvider,
    private val configProvider: ConfigProvider,
    private val eventFetcher: EventSyncManager,
    private val eventTracker: EventProcessor,
    private val segmentEventProcessor: SegmentEventProcessorApi,
    private val lookalikeProvider: LookalikeProvider,
    private val thirdPartyDataProcessor: ThirdPartyDataProcessor,
    private val thirdPartyDataStore: SegmentQueryHandler,
    private val eventQueryProvider: EventDao,
    private val aliasDao: AliasDao,
    private val aliases: List<AliasProvider>,
    private val identityProvider: IdentityProvider,
    private val repository: RepositoryAdapter<Pair<String, Map<String, QueryState>>>,
    private val eventsFetchTimeStore: FetchTimeStore,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val metrics: MetricTracker,
    private val errorLogger: ErrorLogger,
    private val logger: Logger,
    private val engineEventTracker: EngineEventTracker?
) : QueryStateProvider {
    /**
     * hide() hands out the subject as a plain Observable, so callers of queryStatesObservable
     * cannot push values into it.
     */
    private val queryStatesObservable: Observable<Pair<String, Map<String, QueryState>>> = queryStatesSubject.hide()

    /**
     * The engine is emitted and then followed by never(), so its stream never completes on its own
     * and doFinally (which closes the engine on its scheduler) runs only on disposal or error.
     * thirdPartyDataProcessor.process() is merged in as a Completable turned into an Observable of
     * Engine; it contributes no items, but an error from it ends the merged stream.
     */
    fun start(): Completable =
        waitForIdentify()
            .andThen(
                Observable.merge(
                    createEngine().toObservable().flatMap { engine ->
                        Observable.just(engine)
                            .concatWith(Observable.never<Engine>())
                            .doFinally { Completable.fromAction(engine::close).subscribeOn(engine.scheduler).subscribe() }
                    },
                    thirdPartyDataProcessor.process().toObservable<Engine>()
                )
            )
            .doOnNext {
                logger.info("Created engine...")
            }
            .compose(initialiseEngine())
            .doOnNext {
                logger.info("Initialized engine...")
            }
            .flatMapCompletable { (engine, thirdPartyData, lookalikeData, segments) ->
                Completable.defer {
                    // mergeArray subscribes to every pipeline at once and completes only when all
                    // of them complete; an error in any one cancels the rest and, through
                    // doFinally, closes the engine. The argument to querySegments is read from the
                    // repository when defer runs, and it falls back to ("", empty list) when
                    // nothing is stored.
                    Completable.mergeArray(
                        subscribeToQueryStateProvider(engine),
                        subscribeToEngineUpdates(engine, engine),
                        subscribeToEngineQueryStates(engine),
                        eventFetcher.buildSyncPipeline(engine, engine),
                        eventTracker.processEvents(engine, engine, engine),
                        segmentEventProcessor.createEventProcessing(engine),
                        thirdPartyDataStore.querySegments(
                            repository.get("queryStates")
                                .toOption()
                                .map { (userId, queryStates) -> Pair(userId, queryStates.activeSegments()) }
                                .getOrElse { Pair("", emptyList()) },
                            engine
                        ),
                        createEngineUpdates(engine, engine, thirdPartyData, lookalikeData, segments)
                    )
                }
            }

    /**
     * Waits first until every alias provider's tag is among the stored aliases and the identity
     * check passes, then until the unsent alias list is empty. The 5000 ms timeout covers both
     * waits together, and onErrorComplete turns a timeout or any other error into completion, so
     * start carries on either way.
     */
    private fun waitForIdentify(): Completable {
        return aliasDao
            .aliases()
            .filter { allAliasesIdentified(it) && identityMatches(it) }
            .firstElement()
            .ignoreElement()
            .andThen(Completable.defer {
                // defer delays the unsentAliases query until the first condition has been met.
                aliasDao.unsentAliases()
                    .filter { it.isEmpty() }
                    .firstElement()
                    .ignoreElement()
            })
            .timeout(5000, TimeUnit.MILLISECONDS)
            .onErrorComplete()
    }

    // Defaults to true so identity is not checked while the identity provider is not ready
    private fun identityMatches(aliases: List<AliasEntity>) =
        if (identityProvider.isReady()) {
            // Passes when any stored alias tag equals the provider's current id.
            aliases.any { it.tag == identityProvider.getId() }
        } else {
            true
        }

    /**
     * this.aliases is the list of providers and the parameter is the stored entities. With no
     * providers, all() returns true, so this check never holds the wait.
     */
    private fun allAliasesIdentified(aliases: List<AliasEntity>): Boolean {
        return this.aliases.all { aliasProvider ->
            aliases.any { it.tag == aliasProvider.tag }
        }
    }

    /**
     * For each engine it takes the first user id and session, gathers the script, stored state,
     * events and data sources, applies them with updateScript on the engine's scheduler, then
     * persists events and the fetch time. The output Tuple4 takes fields e, f and g of the Tuple9,
     * which are the third-party data, the lookalike data and the segment pair, and these seed
     * createEngineUpdates.
     */
    private fun initialiseEngine(): ObservableTransformer<Engine, Tuple4<Engine, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>> =
        ObservableTransformer { upstream ->
            upstream.flatMapSingle { engine ->
                sessionIdProvider
                    .getUserIdObservable()
                    .firstOrError()
                    .flatMap { userIdAndSession ->
                        val s1 = scriptProvider.script()
                            .firstOrError()
                            .logOnError(logger, "fetching script")
                        // Cached and unprocessed events are joined and deduplicated with
                        // distinct() before the segment processor sees them. For example, cached
                        // [A, B] and unprocessed [B, C] are processed as A, B, C. Segment states
                        // are read only after this processing.
                        val s2 = getEventsAndQueryStatesFor(userIdAndSession.userId)
                            .doOnSuccess {
                                segmentEventProcessor.initialiseWithUser(userIdAndSession.userId, it.first)
                                val events = it.second.cached.toMutableList()
                                events.addAll(it.second.unprocessed)
                                segmentEventProcessor.processEvents(userIdAndSession.userId, events.distinct().asSequence())
                            }
                            .flatMap { (queryStates, result) ->
                                segmentEventProcessor.getSegmentStates()
                                    .firstOrError()
                                    .map { Triple(queryStates, result, it) }
                            }
                        // s3, s4, s5 and s6 each take only the first value of their source. If a
                        // source completes without emitting, firstOrError fails and so does the
                        // zip.
                        val s3 = thirdPartyDataProcessor
                            .observeThirdPartyData()
                            .firstOrError()
                        val s4 = lookalikeProvider
                            .observeLookalikeData()
                            .firstOrError()
                        // Any status other than NOT_CONNECTED counts as online, and that value is
                        // used only for the initialisation metric.
                        val s5 = networkConnectivityProvider.networkStatus()
                            .firstOrError()
                            .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                        val s6 = configProvider
                            .configuration()
                            .firstOrError()
                            .map { it.eventsCacheSizeLimit }

                        // All six Singles are built inside flatMap, so they subscribe only after
                        // the user id is known. zip succeeds only when all six succeed, and any
                        // single failure fails initialisation for this engine.
                        Singles.zip(s1, s2, s3, s4, s5, s6) { script, (queryStates, result, segments), tpd, lookalikes, isOnline, maxCachedEvents ->
                            Tuple9(script, userIdAndSession, queryStates, result, tpd, lookalikes, segments, isOnline, maxCachedEvents)
                        }
                            .observeOn(engine.scheduler)
                            .doOnSuccess { (script, idAndSession, queryStates, result, tpd, lookalikes, segments, isOnline, maxCachedEvents) ->
                                metrics.trackTime(
                                    {
                                        // trackTime runs updateScript and reports its duration
                                        // through Metric.initialisationTaskDuration.
                                        engine.updateScript(
                                            idAndSession.userId,
                                            idAndSession.sessionId,
                                            script,
                                            queryStates,
                                            result.cached.map { it.toModel() },
                                            result.unprocessed.map { it.toModel() },
                                            tpd,
                                            segments.second,
                                            lookalikes,
                                            maxCachedEvents
                                        )
                                    },
                                    { Metric.initialisationTaskDuration(it) }
                                )
                                metrics.sendMetrics()
                                metrics.trackMetric(Metric.initialisationTotal(isOnline))
                                reportQueryStatesSize()
                                // Cached events are written back only when the sync result asks
                                // for it. Unprocessed events are always inserted, and both inserts
                                // pass maxCachedEvents from configuration to insertWithStrategy.
                                if (result.persistCachedEvents) {
                                    eventQueryProvider.insertWithStrategy(maxCachedEvents, *result.cached.toTypedArray())
                                }
                                eventQueryProvider.insertWithStrategy(maxCachedEvents, *result.unprocessed.toTypedArray())
                                // Records, per user, the latest event time from this fetch.
                                eventsFetchTimeStore.setLatestEventTime(idAndSession.userId, result.latestFetchedEventTime)
                            }
                    }
                    .observeOn(Schedulers.io())
                    .map { Tuple4(engine, it.e, it.f, it.g) }
            }
        }

    /**
     * Converts a stored event to the engine model, formatting its time with
     * DateAdapter.toDateString.
     */
    private fun CachedEvent.toModel(): Event =
        Event(name, properties, DateAdapter.toDateString(time), sessionId)

    private fun reportQueryStatesSize() {
        // Reports the length of the stored raw query-state string, or 0 when nothing is stored.
        val queryStateSize = repository.getRaw("queryStates")?.length ?: 0
        metrics.trackMetric(Metric.queryStatesByteTotal(queryStateSize))
    }

    /**
     * Forwards every query-state emission from the engine to queryStatesSubject on the io
     * scheduler, so subscribers of queryStatesObservable see each update.
     */
    private fun subscribeToQueryStateProvider(queryStateProvider: Engine): Completable {
        return queryStateProvider.getQueryStates()
            .observeOn(Schedulers.io())
            .doOnNext { queryStatesSubject.onNext(it) }
            .ignoreElements()
    }

    /**
     * Each emission overwrites the stored "queryStates" value and reports its new size. A later
     * getEventsAndQueryStatesFor or subscribeToEngineUpdates reads this stored value.
     */
    private fun subscribeToEngineQueryStates(engine: Engine): Completable {
        return engine.getQueryStates()
            .observeOn(Schedulers.io())
            .doOnNext {
                repository.store("queryStates", it)
                reportQueryStatesSize()
            }
            .ignoreElements()
    }

    /**
     * start keeps the engine open while its stream runs and closes it with Engine::close when
     * that stream ends or is disposed. Rhino binds its context to one thread, so close runs on
     * the engine's scheduler.
     */
    private fun createEngine(): Single<Engine> =
        Single.fromCallable { EngineFactory.create(moshi, errorLogger, logger, engineEventTracker) }

    /**
     * combineLatest emits only after all three sources have emitted once. startWith seeds the
     * initial triple from initialiseEngine, distinctUntilChanged drops later triples equal to the
     * one before, and skip(1) drops the seed itself. For example, with seed (T, L, S), a first
     * combined (T, L, S) is suppressed, while a later (T2, L, S) calls updateData. The scheduler
     * parameter is used only for its scheduler.
     */
    private fun createEngineUpdates(
        engine: Engine,
        scheduler: Engine,
        initialThirdPartyData: Map<String, List<String>>,
        initialLookalikeData: LookalikeData,
        initialSegments: Pair<String, Set<String>>
    ): Completable =
        Observables.combineLatest(
            thirdPartyDataProcessor.observeThirdPartyData(),
            lookalikeProvider.observeLookalikeData(),
            segmentEventProcessor.getSegmentStates()
        )
            .startWith(Triple(initialThirdPartyData, initialLookalikeData, initialSegments))
            .distinctUntilChanged()
            .skip(1)
            .observeOn(scheduler.scheduler)
            .doOnNext { (thirdPartyData, lookalike, segments) ->
                engine.updateData(segments.first, thirdPartyData, lookalike, segments.second)
            }
            .ignoreElements()

    /**
     * skip(1) ignores the first script, which initialiseEngine has already applied. For each later
     * script, switchMapSingle gathers fresh inputs and discards a pending gather when a newer
     * script arrives.
     */
    private fun subscribeToEngineUpdates(engine: Engine, scheduler: Engine): Completable =
        scriptProvider.script()
            .skip(1)
            .switchMapSingle { script ->
                val pair = sessionIdProvider
                    .getUserIdObservable()
                    .firstOrError()
                    .flatMap { idAndSession ->
                        eventQueryProvider
                            .getEventsForUser(idAndSession.userId)
                            .map { events -> events.map { it.toModel() } }
                            .map { Pair(idAndSession, it) }
                    }
                val thirdPartyDataObservable = thirdPartyDataProcessor
                    .observeThirdPartyData()
                    .firstOrError()
                val lookalikeDataObservable = lookalikeProvider
                    .observeLookalikeData()
                    .firstOrError()
                val networkConnectionObservable = networkConnectivityProvider.networkStatus()
                    .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                    .firstOrError()
                val configObservable = configProvider
                    .configuration()
                    .map { it.eventsCacheSizeLimit }
                    .firstOrError()

                // The events loaded from the database are passed to updateScript as cached events,
                // and the unprocessed list is left empty.
                Singles.zip(pair, thirdPartyDataObservable, lookalikeDataObservable, networkConnectionObservable, configObservable) { (idAndSession, events), thirdPartyData, lookalikeData, isOnline, maxCachedEvents ->
                    Tuple7(script, idAndSession, events, thirdPartyData, lookalikeData, isOnline, maxCachedEvents)
                }
            }
            .observeOn(scheduler.scheduler)
            .doOnNext { (script, idAndSession, events, thirdPartyData, lookalikeData, isOnline, maxCachedEvents) ->
                metrics.trackTime(
                    {
                        // Stored query states and current segment states are used only when their
                        // user id matches the current one; otherwise an empty map or set is
                        // passed. blockingFirst waits on the engine's scheduler thread until
                        // segment states emit.
                        engine.updateScript(
                            idAndSession.userId,
                            idAndSession.sessionId,
                            script,
                            repository.get("queryStates")
                                .toOption()
                                .filter { idAndSession.userId == it.first }
                                .map { it.second }
                                .getOrElse { emptyMap() },
                            events,
                            emptyList(),
                            thirdPartyData,
                            segmentEventProcessor.getSegmentStates()
                                .blockingFirst()
                                .toOption()
                                .filter { idAndSession.userId == it.first }
                                .map { it.second }
                                .getOrElse { emptySet() },
                            lookalikeData,
                            maxCachedEvents
                        )
                    },
                    { Metric.initialisationTaskDuration(it) }
                )
                metrics.trackMetric(Metric.initialisationTotal(isOnline))
                metrics.sendMetrics()
            }
            .ignoreElements()

    /**
     * When no query states are stored for this user, because none exist or they belong to another
     * user, it stores an empty map for this user and fetches events from the API. Otherwise it
     * reuses the stored query states and loads processed events.
     */
    private fun getEventsAndQueryStatesFor(userId: String): Single<Pair<Map<String, QueryState>, EventSyncManager.UserEvents>> =
        when (val option = repository.get("queryStates").toOption().filter { userId == it.first }) {
            is None -> {
                // Storing before the fetch means a later call for the same user takes the Some
                // branch.
                repository.store("queryStates", Pair(userId, emptyMap()))
                eventFetcher
                    .fetchEventsFromApi(userId, false)
                    .map { Pair(emptyMap<String, QueryState>(), it) }
            }
            is Some -> {
                val (_, queryStates) = option.t
                eventFetcher
                    .loadProcessedEvents(userId, false)
                    .map { Pair(queryStates, it) }
            }
        }

    /**
     * Because the source is a BehaviorSubject, each new subscriber first gets the latest user id
     * and query-state pair, if one has been emitted.
     */
    override fun queryStatesObservable(): Observable<Pair<String, Map<String, QueryState>>> {
        return queryStatesObservable
    }
}
