package com.welredor.android.engine

import arrow.core.None
import arrow.core.Some
import arrow.core.Tuple4
import arrow.core.Tuple7
import arrow.core.Tuple9
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.Logger
import com.welredor.android.common.Repository
import com.welredor.android.common.logOnError
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.segments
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
import net.pelvevik.androidcolocator.alias2.AliasInfo
import net.pelvevik.androidcolocator.config.ConfigProvider
import net.pelvevik.androidcolocator.dao.EventDao
import net.pelvevik.androidcolocator.entity.EventEntity
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger
import net.pelvevik.androidcolocator.identity.IdentityProvider
import net.pelvevik.androidcolocator.lookalike.LookalikeProvider
import net.pelvevik.androidcolocator.provider.AliasProvider
import net.pelvevik.androidcolocator.eventsync.EventSyncManager
import net.pelvevik.androidcolocator.state.EventTracker
import net.pelvevik.androidcolocator.eventsync.FetchTimeStore
import net.pelvevik.androidcolocator.eventsync.SegmentEventProcessorApi
import net.pelvevik.androidcolocator.eventsync.SegmentSource
import net.pelvevik.androidcolocator.thirdparty.ThirdPartyDataProcessor
import net.pelvevik.androidcolocator.thirdparty.ThirdPartyDataWriter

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
    private val eventTracker: EventTracker,
    private val segmentEventProcessor: SegmentEventProcessorApi,
    private val lookalikeProvider: LookalikeProvider,
    private val thirdPartyDataProcessor: ThirdPartyDataProcessor,
    private val thirdPartyDataStore: ThirdPartyDataWriter,
    private val eventQueryProvider: EventDao,
    private val aliasDao: AliasDao,
    private val aliases: List<AliasProvider>,
    private val identityProvider: IdentityProvider,
    private val repository: Repository<Pair<String, Map<String, QueryState>>>,
    private val eventsFetchTimeStore: FetchTimeStore,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val metrics: MetricTracker,
    private val errorLogger: ErrorLogger,
    private val logger: Logger,
    private val engineCreator: EngineCreator
) : QueryStateProvider {
    private val queryStatesObservable: Observable<Pair<String, Map<String, QueryState>>> = queryStatesSubject.hide()

    /**
     * The third-party processor's Completable is merged in as an Observable that emits no engines,
     * so its work runs alongside engine creation. If it errors, the merged stream errors too.
     */
    fun start(): Completable =
        waitForIdentify()
            .andThen(
                Observable.merge(
                    createEngine().toObservable(),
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
                    // The tasks that keep the engine in sync run together. If any one of them
                    // errors, the rest are disposed.
                    Completable.mergeArray(
                        subscribeToQueryStateProvider(engine),
                        subscribeToEngineUpdates(engine, engine),
                        subscribeToEngineQueryStates(engine),
                        eventFetcher.monitor(engine, engine),
                        eventTracker.track(engine, engine, engine),
                        segmentEventProcessor.process(engine),
                        thirdPartyDataStore.track(
                            repository.get("queryStates")
                                .toOption()
                                .map { (userId, queryStates) -> Pair(userId, queryStates.segments()) }
                                .getOrElse { Pair("", emptyList()) },
                            engine
                        ),
                        createEngineUpdates(engine, engine, thirdPartyData, lookalikeData, segments)
                    )
                }
            }

    /**
     * Completes once every configured alias provider has a stored alias and, if identity is ready,
     * one alias matches the identity id. It then waits until no aliases are unpublished. The whole
     * wait is capped at 5000 ms, and timeout or error still completes, so start never blocks on
     * identify.
     */
    private fun waitForIdentify(): Completable {
        return aliasDao
            .aliases()
            .filter { allAliasesIdentified(it) && identityMatches(it) }
            .firstElement()
            .ignoreElement()
            .andThen(Completable.defer {
                aliasDao.unpublishedAliases()
                    .filter { it.isEmpty() }
                    .firstElement()
                    .ignoreElement()
            })
            .timeout(5000, TimeUnit.MILLISECONDS)
            .onErrorComplete()
    }

    // Defaults to true so identity is not checked while the identity provider is not ready
    private fun identityMatches(aliases: List<AliasInfo>) =
        if (identityProvider.isReady()) {
            aliases.any { it.tag == identityProvider.getId() }
        } else {
            true
        }

    private fun allAliasesIdentified(aliases: List<AliasInfo>): Boolean {
        // This is true when the providers list is empty.
        return this.aliases.all { aliasProvider ->
            aliases.any { it.tag == aliasProvider.tag }
        }
    }

    /**
     * Pulls the first session, script, events, query states, third-party data, lookalikes, network
     * status and cache limit for each created engine. It runs updateScript on the engine
     * scheduler, then switches back to io. The result is the engine plus the startup data
     * (third-party data, lookalikes, segments) that createEngineUpdates uses as its baseline.
     */
    private fun initialiseEngine(): ObservableTransformer<Engine, Tuple4<Engine, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>> =
        ObservableTransformer { upstream ->
            upstream.flatMapSingle { engine ->
                sessionIdProvider
                    .sessionIdObservable()
                    .firstOrError()
                    .flatMap { userIdAndSession ->
                        val s1 = scriptProvider.script
                            .firstOrError()
                            .logOnError(logger, "fetching script")
                        // Stored events and newly fetched events are joined and de-duplicated
                        // before being handed to the segment processor. Query states are updated
                        // first, before segments are read.
                        val s2 = getEventsAndQueryStatesFor(userIdAndSession.userId)
                            .doOnSuccess {
                                segmentEventProcessor.updateQueryStates(userIdAndSession.userId, it.first)
                                val events = it.second.events.toMutableList()
                                events.addAll(it.second.newEvents)
                                segmentEventProcessor.updateEvents(userIdAndSession.userId, events.distinct())
                            }
                            .flatMap { (queryStates, result) ->
                                segmentEventProcessor.segmentsObservable()
                                    .firstOrError()
                                    .map { Triple(queryStates, result, it) }
                            }
                        val s3 = thirdPartyDataProcessor
                            .thirdPartyDataObservable()
                            .firstOrError()
                        val s4 = lookalikeProvider
                            .lookalikeData()
                            .firstOrError()
                        val s5 = networkConnectivityProvider.networkStatus()
                            .firstOrError()
                            .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                        val s6 = configProvider
                            .configuration()
                            .firstOrError()
                            .map { it.eventsCacheSizeLimit }

                        // The six sources are each taken once and zipped. If any one of them
                        // fails, engine initialisation fails.
                        Singles.zip(s1, s2, s3, s4, s5, s6) { script, (queryStates, result, segments), tpd, lookalikes, isOnline, maxCachedEvents ->
                            Tuple9(script, userIdAndSession, queryStates, result, tpd, lookalikes, segments, isOnline, maxCachedEvents)
                        }
                            .observeOn(engine.engineScheduler())
                            .doOnSuccess { (script, idAndSession, queryStates, result, tpd, lookalikes, segments, isOnline, maxCachedEvents) ->
                                metrics.trackTime(
                                    {
                                        engine.updateScript(
                                            idAndSession.userId,
                                            idAndSession.sessionId,
                                            script,
                                            queryStates,
                                            result.events.map { it.toModel() },
                                            result.newEvents.map { it.toModel() },
                                            tpd,
                                            segments.second,
                                            lookalikes,
                                            maxCachedEvents
                                        )
                                    },
                                    { Metric.engineUpdateTime(it) }
                                )
                                metrics.sendMetrics()
                                metrics.trackMetric(Metric.networkState(isOnline))
                                reportQueryStatesSize()
                                // Stored events are written back only when the fetch result asks
                                // for it. New events are always written. Both writes are bounded
                                // by the configured cache size limit.
                                if (result.persistEvents) {
                                    eventQueryProvider.insertEvents(maxCachedEvents, *result.events.toTypedArray())
                                }
                                eventQueryProvider.insertEvents(maxCachedEvents, *result.newEvents.toTypedArray())
                                // The fetch time is saved last, after the events are inserted.
                                eventsFetchTimeStore.save(idAndSession.userId, result.fetchTime)
                            }
                    }
                    .observeOn(Schedulers.io())
                    .map { Tuple4(engine, it.e, it.f, it.g) }
            }
        }

    private fun EventEntity.toModel(): Event =
        Event(name, properties, DateAdapter.toDateString(time), sessionId)

    private fun reportQueryStatesSize() {
        // A missing raw value counts as size 0.
        val queryStateSize = repository.getRaw("queryStates")?.length ?: 0
        metrics.trackMetric(Metric.queryStatesSize(queryStateSize))
    }

    private fun subscribeToQueryStateProvider(queryStateProvider: QueryStateProvider): Completable {
        return queryStateProvider.queryStatesObservable()
            .observeOn(Schedulers.io())
            .doOnNext { queryStatesSubject.onNext(it) }
            .ignoreElements()
    }

    private fun subscribeToEngineQueryStates(engine: QueryStateProvider): Completable {
        return engine.queryStatesObservable()
            .observeOn(Schedulers.io())
            .doOnNext {
                // Each emission is persisted under "queryStates", and then its stored size is
                // reported.
                repository.store("queryStates", it)
                reportQueryStatesSize()
            }
            .ignoreElements()
    }

    /**
     * Single.using disposes the engine with Engine::close when the resulting Single is disposed or
     * finishes. This follows RxJava's eager dispose behaviour.
     */
    private fun createEngine(): Single<Engine> =
        Single.using<Engine, Engine>(
            { EngineFactory.create(moshi, errorLogger, logger, engineCreator) },
            { Single.just(it) },
            Engine::close
        )

    /**
     * Seeded with the startup triple and then skipping one item, so the engine gets updateData
     * only when the combined values differ from what updateScript already received. The first
     * combineLatest emission equal to the seed is dropped by distinctUntilChanged.
     */
    private fun createEngineUpdates(
        engine: EngineApi,
        scheduler: EngineScheduler,
        data: Map<String, List<String>>,
        dt: LookalikeData,
        tpd: Pair<String, Set<String>>
    ): Completable =
        Observables.combineLatest(
            thirdPartyDataProcessor.thirdPartyDataObservable(),
            lookalikeProvider.lookalikeData(),
            segmentEventProcessor.segmentsObservable()
        )
            .startWith(Triple(data, dt, tpd))
            .distinctUntilChanged()
            .skip(1)
            .observeOn(scheduler.engineScheduler())
            .doOnNext { (thirdPartyData, lookalike, segments) ->
                engine.updateData(segments.first, thirdPartyData, lookalike, segments.second)
            }
            .ignoreElements()

    /**
     * The first script is skipped because initialiseEngine already applied it. switchMapSingle
     * drops an in-flight data gather when a newer script arrives. Stored query states and current
     * segments are used only if they belong to the current user; otherwise empty values are
     * passed.
     */
    private fun subscribeToEngineUpdates(engine: EngineApi, scheduler: EngineScheduler): Completable =
        scriptProvider.script
            .skip(1)
            .switchMapSingle { script ->
                val pair = sessionIdProvider
                    .sessionIdObservable()
                    .firstOrError()
                    .flatMap { idAndSession ->
                        eventQueryProvider
                            .getEvents(idAndSession.userId)
                            .map { events -> events.map { it.toModel() } }
                            .map { Pair(idAndSession, it) }
                    }
                val thirdPartyDataObservable = thirdPartyDataProcessor
                    .thirdPartyDataObservable()
                    .firstOrError()
                val lookalikeDataObservable = lookalikeProvider
                    .lookalikeData()
                    .firstOrError()
                val networkConnectionObservable = networkConnectivityProvider.networkStatus()
                    .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                    .firstOrError()
                val configObservable = configProvider
                    .configuration()
                    .map { it.eventsCacheSizeLimit }
                    .firstOrError()

                Singles.zip(pair, thirdPartyDataObservable, lookalikeDataObservable, networkConnectionObservable, configObservable) { (idAndSession, events), thirdPartyData, lookalikeData, isOnline, maxCachedEvents ->
                    Tuple7(script, idAndSession, events, thirdPartyData, lookalikeData, isOnline, maxCachedEvents)
                }
            }
            .observeOn(scheduler.engineScheduler())
            .doOnNext { (script, idAndSession, events, thirdPartyData, lookalikeData, isOnline, maxCachedEvents) ->
                metrics.trackTime(
                    {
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
                            segmentEventProcessor.segmentsObservable()
                                .blockingFirst()
                                .toOption()
                                .filter { idAndSession.userId == it.first }
                                .map { it.second }
                                .getOrElse { emptySet() },
                            lookalikeData,
                            maxCachedEvents
                        )
                    },
                    { Metric.engineUpdateTime(it) }
                )
                metrics.trackMetric(Metric.networkState(isOnline))
                metrics.sendMetrics()
            }
            .ignoreElements()

    /**
     * With no stored query states, or states stored for a different user, an empty map is stored
     * under the current user and a full fetch runs. Otherwise only new events are fetched, and the
     * stored states are passed through.
     */
    private fun getEventsAndQueryStatesFor(userId: String): Single<Pair<Map<String, QueryState>, EventSyncManager.FetchResult>> =
        when (val option = repository.get("queryStates").toOption().filter { userId == it.first }) {
            is None -> {
                repository.store("queryStates", Pair(userId, emptyMap()))
                eventFetcher
                    .fetchEvents(userId, false)
                    .map { Pair(emptyMap<String, QueryState>(), it) }
            }
            is Some -> {
                val (_, queryStates) = option.t
                eventFetcher
                    .fetchNewEvents(userId, false)
                    .map { Pair(queryStates, it) }
            }
        }

    override fun queryStatesObservable(): Observable<Pair<String, Map<String, QueryState>>> {
        return queryStatesObservable
    }
}
