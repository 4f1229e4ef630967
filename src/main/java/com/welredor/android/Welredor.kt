/*
 * Builds one SDK client and runs its main reactive loop on an IO thread. Network clients, the Room
 * database and many collaborators are lazy properties that reference one another, so the first
 * property a thread touches builds its whole dependency chain on that thread. The constructor
 * queues identity calls and then schedules initialize(). initialize() follows the fetched
 * configuration: while the SDK is enabled it runs event tracking, syncing, publishing, metrics and
 * segment and reaction listeners together, then replays the calls queued so far. When the SDK is
 * disabled, fails or is closed, queued calls are dropped and alias providers are unregistered.
 * Current segments and reactions are cached in memory and in the repository.
 */
package com.welredor.android

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.annotation.Keep
import androidx.room.Room
import com.welredor.android.common.LoggerImpl
import com.welredor.android.common.Repository
import com.welredor.android.common.RepositoryAdapterFactory
import com.welredor.android.common.RepositoryImpl
import com.welredor.android.common.UserAgentProviderImpl
import com.welredor.android.common.model.RequestError
import com.welredor.android.common.room.WelredorDb
import com.welredor.android.config.api.ConfigApi
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.EngineEventTracker
import com.welredor.android.engine.EngineStateManager
import com.welredor.android.engine.ScriptProvider
import com.welredor.android.engine.ScriptProviderImpl
import com.welredor.android.engine.api.ScriptApi
import com.welredor.android.engine.model.QueryState
import com.welredor.android.errorreporting.api.ErrorApi
import com.welredor.android.event.api.EventApi
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.lookalike.api.LookalikeDataApi
import com.welredor.android.lookalike.api.model.LookalikeData
import com.welredor.android.metrics.MetricFunction
import com.welredor.android.metrics.MetricFunction.CLOSE
import com.welredor.android.metrics.MetricFunction.CREATE_PAGE_TRACKER
import com.welredor.android.metrics.MetricFunction.SET_IDENTITIES
import com.welredor.android.metrics.MetricFunction.SET_IDENTITY
import com.welredor.android.metrics.MetricFunction.SET_REFERRER
import com.welredor.android.metrics.MetricFunction.SET_TITLE
import com.welredor.android.metrics.MetricFunction.SET_URL
import com.welredor.android.metrics.MetricInterceptor
import com.welredor.android.metrics.MetricPublisher
import com.welredor.android.metrics.MetricsRecorder
import com.welredor.android.metrics.MetricsState
import com.welredor.android.metrics.SdkMetrics
import com.welredor.android.metrics.api.MetricApi
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkConnectivityProviderImpl
import com.welredor.android.network.NetworkErrorHandlerImpl
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import arrow.core.Option
import com.squareup.moshi.Types
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import net.pelvevik.androidcolocator.alias.AliasIdentityPublisher
import net.pelvevik.androidcolocator.alias.AliasPropertiesPublisher
import net.pelvevik.androidcolocator.alias.AliasProviderService
import net.pelvevik.androidcolocator.alias.CustomAliasProvider
import net.pelvevik.androidcolocator.alias.DefaultAliasProvider
import net.pelvevik.androidcolocator.alias.IdentityManager
import net.pelvevik.androidcolocator.alias.UserIdProvider
import net.pelvevik.androidcolocator.aliasprovider.AliasProvider
import net.pelvevik.androidcolocator.config.ConfigProvider
import net.pelvevik.androidcolocator.config.ConfigProviderImpl
import net.pelvevik.androidcolocator.config.isSdkEnabled
import net.pelvevik.androidcolocator.context.ClientContextProviderImpl
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger
import net.pelvevik.androidcolocator.errorreporting.ErrorPublisher
import net.pelvevik.androidcolocator.errorreporting.ErrorReportSender
import net.pelvevik.androidcolocator.eventsync.EventProcessor
import net.pelvevik.androidcolocator.eventsync.EventPublisher
import net.pelvevik.androidcolocator.eventsync.EventSyncManager
import net.pelvevik.androidcolocator.eventsync.GeoIspCache
import net.pelvevik.androidcolocator.eventsync.GeoIspSource
import net.pelvevik.androidcolocator.eventsync.LatestEventTimeStore
import net.pelvevik.androidcolocator.eventsync.SegmentEventProcessor
import net.pelvevik.androidcolocator.eventsync.SessionManager
import net.pelvevik.androidcolocator.eventsync.UserIdUpdater
import net.pelvevik.androidcolocator.lookalike.LookalikeRepository
import net.pelvevik.androidcolocator.thirdparty.ThirdPartyDataManager
import net.pelvevik.androidcolocator.thirdparty.ThirdPartyDataRepository
import net.pelvevik.androidcolocator.thirdparty.ThirdPartyDataRepositoryImpl
import net.pelvevik.androidcolocator.thirdparty.ThirdPartyUsagePublisher
import net.pelvevik.androidcolocator.thirdparty.TpdUsageTracker
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.Closeable
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Primary constructor; every secondary constructor and the Builder delegate here.
 * retryBaseTimeInMs only reaches the network error handler. Creating an instance already schedules
 * background initialisation from the init block at the end of the class.
 */
@Keep
class Welredor(
    private val context: Context,
    private val projectId: String,
    private val apiKey: String,
    private val repository: Repository,
    private val aliasProviders: List<AliasProvider>,
    identity: String? = null,
    customAliases: List<Alias> = emptyList(),
    private val baseUrl: String = "https://api.sdk.example/v2.0/",
    private val cdnBaseUrl: String = "https://cdn.sdk.example/",
    private val engineTracker: EngineEventTracker? = null,
    private val retryBaseTimeInMs: Long = 3000L
) : Closeable {

    /**
     * Converts both UUIDs to strings and creates a RepositoryImpl keyed by the project id string.
     * URLs, engine tracker and retry time keep their defaults.
     */
    constructor(
        context: Context,
        projectId: UUID,
        apiKey: UUID,
        aliasProviders: List<AliasProvider> = emptyList(),
        identity: String? = null,
        customAliases: List<Alias> = emptyList()
    ) : this(
        context,
        projectId.toString(),
        apiKey.toString(),
        RepositoryImpl(projectId.toString(), context),
        aliasProviders,
        identity,
        customAliases
    )

    /**
     * Same conversion, but the caller must supply both URLs, the engine tracker and the retry base
     * time.
     */
    constructor(
        context: Context,
        projectId: UUID,
        apiKey: UUID,
        aliasProviders: List<AliasProvider> = emptyList(),
        identity: String? = null,
        customAliases: List<Alias> = emptyList(),
        baseUrl: String,
        cdnBaseUrl: String,
        engineTracker: EngineEventTracker?,
        retryBaseTimeInMs: Long
    ) : this(
        context,
        projectId.toString(),
        apiKey.toString(),
        RepositoryImpl(projectId.toString(), context),
        aliasProviders,
        identity,
        customAliases,
        baseUrl,
        cdnBaseUrl,
        engineTracker,
        retryBaseTimeInMs
    )

    /**
     * Takes an engine tracker, but the retry base time is not passed on, so it stays at the 3000
     * ms default.
     */
    constructor(
        context: Context,
        projectId: UUID,
        apiKey: UUID,
        aliasProviders: List<AliasProvider> = emptyList(),
        identity: String? = null,
        customAliases: List<Alias> = emptyList(),
        engineTracker: EngineEventTracker?,
        baseUrl: String = "https://api.sdk.example/v2.0/",
        cdnBaseUrl: String = "https://cdn.sdk.example/"
    ) : this(
        context,
        projectId.toString(),
        apiKey.toString(),
        RepositoryImpl(projectId.toString(), context),
        aliasProviders,
        identity,
        customAliases,
        baseUrl,
        cdnBaseUrl,
        engineTracker
    )

    /**
     * Guarded by the queuedUpFunctions monitor. It only ever changes from false to true, and
     * completeQueue is what changes it.
     */
    private var isInitialised: Boolean = false

    /**
     * Reading this forces the lazy user id provider, and its repository access, onto the calling
     * thread.
     */
    fun currentUserId() = userIdStorage.userId

    /**
     * Null means the cache has not been loaded yet. listenForSegmentChanges writes it from the
     * reactive loop, and getCurrentSegments reads it on the caller's thread.
     */
    private var _currentSegments: List<Int>? = null
    /**
     * Same contract as _currentSegments, keyed by reaction name, filled by
     * listenForReactionChanges.
     */
    private var _currentReactions: Map<String, List<Int>>? = null

    /**
     * One stream is shared by the engine state manager, the metrics recorder (which reads only the
     * second element) and the usage tracker. Because it is a BehaviorSubject, a late subscriber
     * first receives the latest value.
     */
    private val queryStatesSubject: BehaviorSubject<Pair<String, Map<String, QueryState>>> =
        BehaviorSubject.create()
    /**
     * Built eagerly, not lazily, so setIdentity(String) and registerAliasProviders can reach it
     * without building other collaborators.
     */
    private val defaultAliasProvider =
        DefaultAliasProvider()
    /**
     * Holds deferred calls and also serves as the lock object for isInitialised.
     */
    private var queuedUpFunctions: MutableList<() -> Unit> = ArrayList<() -> Unit>()
    /**
     * Holds the initialisation subscription, the main loop and the close subscription, so
     * disposing it stops all of them.
     */
    private val disposables = CompositeDisposable()

    /**
     * context, projectId and apiKey are required. build() throws IllegalStateException naming the
     * first one that is missing, in that order.
     */
    @Keep
    class Builder {

        private var context: Context? = null
        private var projectId: UUID? = null
        private var apiKey: UUID? = null
        private var identity: String? = null
        private var customAliases = mutableListOf<Alias>()
        private val aliasProviders: MutableList<AliasProvider> = mutableListOf()

        fun context(context: Context) =
            apply { this.context = context }

        fun projectId(projectId: UUID) =
            apply { this.projectId = projectId }

        fun apiKey(apiKey: UUID) =
            apply { this.apiKey = apiKey }

        fun identity(identity: String) = apply { this.identity = identity }

        // Each call appends, so calling it twice with the same alias passes that alias twice.
        fun customAlias(alias: Alias) = apply { this.customAliases.add(alias) }

        fun aliasProvider(aliasProvider: AliasProvider) =
            apply { this.aliasProviders.add(aliasProvider) }

        // The named arguments match only the six-parameter UUID constructor, so a built instance
        // uses the default URLs, no engine tracker and the default retry time.
        fun build(): Welredor {
            return Welredor(
                context ?: throw IllegalStateException("Context must be set"),
                projectId ?: throw IllegalStateException("ProjectId must be set"),
                apiKey ?: throw IllegalStateException("ApiKey must be set"),
                aliasProviders = aliasProviders,
                identity = identity,
                customAliases = customAliases
            )
        }
    }

    /**
     * Manually provide the user id that will be used for all tracking.
     *
     * There are no validation checks on the provided String.
     *
     * @param userId the user id to be used for all tracking.
     */
    fun setIdentity(userId: String) {
        // The measured block only queues the call when initialisation has not finished. In that
        // case the alias update runs later, outside this measurement.
        metricTracker.measureTask(SET_IDENTITY) {
            queueFunction { defaultAliasProvider.setIdentity(userId) }
        }
    }

    // Until initialisation has finished, calls are queued (at most 500) instead of run.
    internal fun queueFunction(func: () -> Unit) {
        // The decision is taken under the lock, but the function runs after the lock is released,
        // so the call itself never holds the queue's monitor.
        val run = synchronized(queuedUpFunctions) {
            if (isInitialised) {
                true
            } else {
                // With 500 calls already pending, a 501st call is neither queued nor run, and it
                // is silently lost.
                if (queuedUpFunctions.size < 500) {
                    queuedUpFunctions.add(func)
                }
                false
            }
        }

        // Reached once initialisation has finished, disabled the SDK or failed. The function then
        // runs synchronously on the caller's thread.
        if (run) func.invoke()
    }

    /**
     * Manually provide the aliases that will be used for all tracking.
     *
     * @param aliases the aliases to be used for all tracking.
     */
    fun setIdentity(aliases: List<Alias>) {
        // customAliasesProvider, and through it the alias storage and database, is first built
        // wherever this queued lambda runs.
        metricTracker.measureTask(SET_IDENTITIES) {
            queueFunction { customAliasesProvider.setAliases(aliases) }
        }
    }

    /**
     * Sets a custom referrer on the client context.
     *
     * @param referrer the custom referrer.
     */
    fun setReferrer(referrer: Uri) {
        // A call queued before initialisation runs later on the IO thread that replays the queue.
        // A call made afterwards runs on the caller's thread.
        metricTracker.measureTask(SET_REFERRER) {
            queueFunction { clientContextProvider.setReferrer(referrer) }
        }
    }

    /**
     * Sets a custom title on the client context.
     *
     * @param title the custom title.
     */
    fun setTitle(title: String) {
        metricTracker.measureTask(SET_TITLE) {
            queueFunction { clientContextProvider.setTitle(title) }
        }
    }

    /**
     * Sets a custom url on the client context.
     *
     * @param url the custom url.
     */
    fun setUrl(url: Uri) {
        metricTracker.measureTask(SET_URL) {
            queueFunction { clientContextProvider.setUrl(url) }
        }
    }

    /**
     * With executeFunctions false, pending calls are discarded without running. During a replay
     * the lock stays held, so a queueFunction call from another thread waits and then runs after
     * every earlier queued call.
     */
    private fun completeQueue(executeFunctions: Boolean) {
        synchronized(queuedUpFunctions) {
            if (executeFunctions) {
                queuedUpFunctions.forEach { it() }
            }

            queuedUpFunctions.clear()

            // Also set when nothing is replayed. After the SDK is disabled, has failed or has been
            // closed, later setter calls therefore run at once instead of queueing.
            isInitialised = true
        }
    }

    /**
     * Replaced only through metricUpdater and read through getCurrentMetrics.
     */
    private var currentMetrics: SdkMetrics = SdkMetrics.initial()

    /**
     * Applies func to the current metrics. A null result leaves them unchanged, and any other
     * result replaces them. The read and the write are not done under a lock.
     */
    private val metricUpdater = object : MetricsState {
        override fun update(func: (SdkMetrics) -> SdkMetrics?) {
            val oldMetrics = getCurrentMetrics()
            val newMetrics = func.invoke(oldMetrics)
            if (newMetrics != null) {
                currentMetrics = newMetrics
            }
        }
    }

    /**
     * JSON API client at baseUrl. It shares okHttpClient with cdnRetrofit, so both carry the same
     * headers, cache and metric interceptor.
     */
    private val retrofit by lazy {
        createRetrofitBuilder(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    /**
     * Same setup, pointed at cdnBaseUrl, for configuration and lookalike data.
     */
    private val cdnRetrofit by lazy {
        createRetrofitBuilder(cdnBaseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    /**
     * Adds no converter. Each caller adds Moshi or scalars, and the RxJava2 adapter lets the API
     * interfaces return Rx types.
     */
    private fun createRetrofitBuilder(baseUrl: String): Retrofit.Builder {
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    }

    /**
     * The database file is named after the project id, so each project gets its own file.
     */
    private val database: WelredorDb by lazy {
        buildDatabase(
            context,
            projectId
        )
    }

    private val aliasStorage by lazy {
        IdentityManager(
            database.aliasDao(),
            errorReporter,
            logger
        )
    }

    private val repositoryAdapterFactory by lazy {
        RepositoryAdapterFactory(
            repository,
            moshi,
            errorReporter
        )
    }

    /**
     * The same handler instance is shared by every publisher and repository that makes network
     * calls.
     */
    private val networkErrorHandler by lazy {
        NetworkErrorHandlerImpl(
            networkConnectivityProvider,
            moshi.adapter(RequestError::class.java),
            logger,
            errorReporter,
            retryBaseTimeInMs
        )
    }

    /**
     * Fetches configuration from the CDN client for this project. Building it reaches cdnRetrofit,
     * and through that okHttpClient and metricTracker.
     */
    private val configProvider by lazy {
        ConfigProviderImpl(
            projectId,
            cdnRetrofit.create(ConfigApi::class.java),
            repositoryAdapterFactory.adapter<SdkConfiguration>(SdkConfiguration::class.java),
            logger,
            networkErrorHandler
        )
    }

    internal val clientContextProvider by lazy { ClientContextProviderImpl(userAgentProvider) }

    /**
     * A new random UUID becomes the user id whenever none is stored. Made once under a lock: the
     * caller's thread and initialisation reach it at the same time.
     */
    private val userIdStorage by lazy {
        // The generator lambda is passed in, so the provider decides when a new id is needed.
        UserIdProvider(
            repository,
            logger
        ) { UUID.randomUUID().toString() }
    }

    private val customAliasesProvider by lazy {
        CustomAliasProvider(aliasStorage)
    }

    /**
     * The UUID generator and the wall clock are passed as lambdas rather than fixed values.
     */
    private val sessionIdProvider by lazy {
        SessionManager(
            repository,
            userIdStorage,
            configProvider,
            logger,
            { UUID.randomUUID().toString() },
            { System.currentTimeMillis() }
        )
    }

    private val moshi by lazy { MoshiFactory() }

    /**
     * Each request is sent with a Cache-Control max-age of 0, so responses held in the 1 MiB cache
     * in the app cache directory must be revalidated before reuse. X-Application-Id falls back to
     * an empty string when the package name is null.
     */
    private val okHttpClient by lazy {
        val builder = OkHttpClient.Builder()
            .cache(Cache(context.cacheDir, CACHE_SIZE_IN_BYTES))
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .cacheControl(
                            CacheControl.Builder()
                                .maxAge(0, TimeUnit.SECONDS)
                                .build()
                        )
                        .addHeader("X-API-Key", apiKey)
                        .addHeader("X-Platform", "android")
                        .addHeader("X-Application-Id", context.packageName ?: "")
                        .addHeader("X-Version", "1.4.2 (22)")
                        .addHeader("Content-Type", "application/json")
                        .build()
                )
            }
            .addNetworkInterceptor(MetricInterceptor(metricTracker))
        configureOkHttpClient(builder)
        builder.build()
    }

    /**
     * Moshi needs List<Integer> spelled out with Types because generic arguments are erased at
     * runtime. Integer::class.java gives the boxed class, while Int::class.java would give the
     * primitive int.
     */
    private val currentSegmentsRepositoryAdapter by lazy {
        val listType = Types.newParameterizedType(
            List::class.java,
            Integer::class.java
        )
        repositoryAdapterFactory.adapter<List<Int>>(listType)
    }

    /**
     * Map<String, List<Integer>> type for the cached reactions stored under KEY_CACHED_REACTIONS.
     */
    private val currentReactionsRepositoryAdapter by lazy {
        val listType = Types.newParameterizedType(
            List::class.java,
            Integer::class.java
        )
        val mapType = Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            listType
        )
        repositoryAdapterFactory.adapter<Map<String, List<Int>>>(mapType)
    }

    /**
     * Assembles the engine. segmentEventProcessor and latestEventTimeStore are built once here and
     * shared by the sync manager and the engine state manager. Reading this property builds
     * lookalikeProvider, the third-party processors, scriptProvider and the rest of their chains.
     */
    private val engine by lazy {
        val queryStatesMapType = Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            QueryState::class.java
        )
        val pairStringToQueryStatesMapType = Types.newParameterizedType(
            Pair::class.java,
            String::class.java,
            queryStatesMapType
        )
        // One DAO instance is shared by the processors built below.
        val eventDao = database.eventDao()

        val segmentEventProcessor = SegmentEventProcessor(
            eventDao,
            sessionIdProvider,
            clientContextProvider,
            configProvider,
            logger
        )

        // java.lang.Long is needed because Long::class.java in Kotlin gives the primitive long,
        // which cannot be a type argument.
        val pairStringToLongType = Types.newParameterizedType(
            Pair::class.java,
            String::class.java,
            java.lang.Long::class.java
        )
        val pairStringToDateType = Types.newParameterizedType(
            Pair::class.java,
            String::class.java,
            Date::class.java
        )

        val latestEventTimeStore = LatestEventTimeStore(
            repositoryAdapterFactory.adapter<Pair<String, Date>>(pairStringToDateType)
        )

        // The trailing lambda supplies the current wall-clock time in milliseconds.
        val eventSyncManager = EventSyncManager(
            sessionIdProvider,
            eventDao,
            retrofit.create(EventApi::class.java),
            repositoryAdapterFactory.adapter<Pair<String, Long>>(pairStringToLongType),
            latestEventTimeStore,
            configProvider,
            lookalikeProvider,
            thirdPartyDataProcessor,
            segmentEventProcessor,
            networkConnectivityProvider,
            networkErrorHandler,
            metricTracker,
            errorReporter,
            logger
        ) { System.currentTimeMillis() }

        val eventProcessor = EventProcessor(
            sessionIdProvider,
            metricTracker,
            eventDao,
            logger
        )

        // queryStatesSubject goes in here and also into the metrics recorder and the usage
        // tracker, so all three share one stream.
        EngineStateManager(
            moshi,
            queryStatesSubject,
            sessionIdProvider,
            scriptProvider,
            configProvider,
            eventSyncManager,
            eventProcessor,
            segmentEventProcessor,
            lookalikeProvider,
            thirdPartyDataProcessor,
            thirdPartyDataEventProcessor,
            eventDao,
            database.aliasDao(),
            aliasProviders,
            defaultAliasProvider,
            repositoryAdapterFactory.adapter<Pair<String, Map<String, QueryState>>>(pairStringToQueryStatesMapType),
            latestEventTimeStore,
            networkConnectivityProvider,
            metricTracker,
            errorReporter,
            logger,
            engineTracker
        )
    }

    /**
     * Uses its own Retrofit instance with the scalars converter, so the script body is read as a
     * plain String instead of being parsed as JSON.
     */
    private val scriptProvider by lazy {
        ScriptProviderImpl(
            projectId,
            createRetrofitBuilder(cdnBaseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ScriptApi::class.java),
            repository,
            configProvider,
            networkErrorHandler
        )
    }

    /**
     * Moshi type for Pair<Map<String, String>, Map<String, List<String>>>, built from nested
     * parameterized types.
     */
    private val thirdPartyProvider by lazy {
        val type = Types.newParameterizedType(
            Pair::class.java,
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.java
            ),
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Types.newParameterizedType(List::class.java, String::class.java)
            )
        )

        val api = retrofit.create(ThirdPartyDataApi::class.java)
        val thirdPartyDataAdapter =
            repositoryAdapterFactory.adapter<Pair<Map<String, String>, Map<String, List<String>>>>(type)

        ThirdPartyDataRepositoryImpl(
            api,
            sessionIdProvider,
            thirdPartyDataAdapter,
            networkErrorHandler
        )
    }

    private val thirdPartyDataEventProcessor by lazy {
        ThirdPartyDataManager(
            database.eventDao(),
            sessionIdProvider,
            clientContextProvider,
            configProvider,
            errorReporter
        )
    }

    /**
     * Shared by tpdUsagePublisher and tpdUsageRecorder, so both work on the same table.
     */
    private val tpdUsageDao by lazy {
        database.thirdPartyDataDao()
    }

    private val tpdUsagePublisher by lazy {
        ThirdPartyUsagePublisher(
            retrofit.create(ThirdPartyDataApi::class.java),
            tpdUsageDao,
            networkConnectivityProvider,
            networkErrorHandler,
            logger
        )
    }

    /**
     * Reads query states straight from queryStatesSubject, and takes the current Date from the
     * trailing lambda.
     */
    private val tpdUsageRecorder by lazy {
        TpdUsageTracker(
            queryStatesSubject,
            configProvider,
            errorReporter,
            tpdUsageDao,
            logger
        ) { Date() }
    }

    private val thirdPartyDataProcessor by lazy {
        ThirdPartyDataRepository(
            configProvider,
            thirdPartyProvider,
            thirdPartyDataEventProcessor,
            database.aliasDao(),
            logger
        )
    }

    private val lookalikeProvider by lazy {
        LookalikeRepository(
            projectId,
            cdnRetrofit.create(LookalikeDataApi::class.java),
            sessionIdProvider,
            repositoryAdapterFactory.adapter<LookalikeData>(LookalikeData::class.java),
            networkErrorHandler
        )
    }

    internal val metricTracker by lazy {
        // Reads configProvider only when configuration() is called. Building configProvider
        // reaches this recorder through okHttpClient's interceptor, so touching configProvider
        // here while it is still being built would re-enter its lazy initializer.
        val configurationProvider = object : ConfigProvider {
            override fun configuration(): Observable<SdkConfiguration> =
                configProvider.configuration()
        }
        val pairStringToIntType = Types.newParameterizedType(
            Pair::class.java,
            String::class.java,
            Integer::class.java
        )
        // The first generator lambda returns a number from 1 to 100 inclusive, because
        // nextInt(100) yields 0 to 99.
        MetricsRecorder(
            queryStatesSubject.map { it.second },
            configurationProvider,
            userIdStorage,
            repositoryAdapterFactory.adapter<Pair<String, Int>>(pairStringToIntType),
            database.eventDao(),
            database.metricDao(),
            clientContextProvider,
            errorReporter,
            logger,
            metricUpdater,
            { Random.nextInt(100) + 1 }
        ) { Date() }
    }

    /**
     * The last argument is a build-time flag taken from BuildConfig.
     */
    private val metricPublisher by lazy {
        MetricPublisher(
            retrofit.create(MetricApi::class.java),
            database.metricDao(),
            networkErrorHandler,
            logger,
            configProvider,
            BuildConfig.ENABLE_METRIC_DATETIME
        )
    }

    private val geoInformationProvider: GeoIspSource by lazy {
        GeoIspCache(retrofit.create(EventApi::class.java))
    }

    private val userAgentProvider by lazy { UserAgentProviderImpl() }

    private val errorDao by lazy {
        database.errorDao()
    }

    /**
     * The config and script wrappers defer the provider reads for the same reason as in
     * metricTracker. Both providers lead back here through repositoryAdapterFactory or
     * okHttpClient.
     */
    private val errorReporter: ErrorLogger by lazy {
        ErrorReportSender(
            object : ConfigProvider {
                override fun configuration(): Observable<SdkConfiguration> =
                    configProvider.configuration()
            },
            object : ScriptProvider {
                override fun script(): Observable<String> =
                    scriptProvider.script()
            },
            errorDao,
            userIdStorage,
            userAgentProvider,
            Build.MANUFACTURER ?: "",
            Build.VERSION.RELEASE ?: "",
            context.packageName ?: "",
            try {
                context.packageManager
                    .getPackageInfo(context.packageName, 0)
                    .versionName
            } catch (e: PackageManager.NameNotFoundException) {
                null
            } ?: "",
            logger
        ) { System.currentTimeMillis() }
    }

    private val networkConnectivityProvider: NetworkConnectivityProvider by lazy {
        NetworkConnectivityProviderImpl(
            context,
            errorReporter
        )
    }

    /**
     * The log level starts at the logger's default until setDeveloperMode is called.
     */
    private val logger by lazy { LoggerImpl() }

    private fun initialize() {
        // close() disposes this composite, and a CompositeDisposable that is already disposed
        // disposes anything added to it. Starting the loop after that would be pointless, so this
        // throws instead.
        if (disposables.isDisposed) throw IllegalStateException("Welredor has already been initialized")

        val requestErrorAdapter = moshi.adapter(RequestError::class.java)

        val eventPublisher =
            EventPublisher(
                retrofit.create(EventApi::class.java),
                database.eventDao(),
                networkErrorHandler,
                metricTracker,
                logger,
                configProvider
            )

        val userIdUpdater =
            UserIdUpdater(
                userIdStorage,
                database.eventDao()
            )

        val identifyApi = retrofit.create(IdentifyApi::class.java)

        val aliasIdentityPublisher =
            AliasIdentityPublisher(
                identifyApi,
                aliasProviders,
                userIdStorage,
                requestErrorAdapter,
                database.aliasDao(),
                networkErrorHandler,
                logger
            )

        val aliasPropertiesPublisher =
            AliasPropertiesPublisher(
                identifyApi,
                requestErrorAdapter,
                database.aliasDao(),
                errorReporter,
                logger
            )

        val errorPublisher =
            ErrorPublisher(
                retrofit.create(ErrorApi::class.java),
                errorDao,
                networkConnectivityProvider,
                networkErrorHandler,
                logger
            )
        // Builds the engine and its chain now, inside the try block, so a construction failure is
        // reported as a start-up error and not from inside the stream.
        val engine = engine

        try {
            // distinctUntilChanged skips re-emitted configurations with the same flag.
            // switchMapCompletable disposes the running work when the flag changes. For example,
            // the sequence enabled, enabled, disabled starts the work once, ignores the second
            // value, and on the third stops the work, drops the queue and unregisters providers.
            val disposable = configProvider.configuration()
                .map { isEnabled(it) }
                .distinctUntilChanged()
                .switchMapCompletable { enabled ->
                    if (enabled) {
                        // mergeArray subscribes the sources in order and runs them together.
                        // registerAliasProviders therefore runs before the queue is replayed at
                        // the end. Any unwrapped source that fails ends the whole merge, while the
                        // wrapped ones report their error and simply complete.
                        Completable.mergeArray(
                            Completable.fromCallable { registerAliasProviders(aliasProviderService) },
                            engine.start(),
                            eventTrackerImpl.tracking(),
                            eventPublisher.syncEvents(),
                            userIdUpdater.observeUserIds(),
                            aliasIdentityPublisher.publishUnsentAliases(),
                            aliasPropertiesPublisher.publishStaleProperties(),
                            reportAndCompleteIfError(
                                errorPublisher.publishWhenConnected(),
                                "Stop ErrorPublisher in main reactive loop"
                            ),
                            reportAndCompleteIfError(
                                metricTracker.metricsPipeline(),
                                "Stop MetricTracker in main reactive loop"
                            ),
                            reportAndCompleteIfError(
                                metricPublisher.publishMetrics(),
                                "Stop MetricPublisher in main reactive loop"
                            ),
                            listenForReactionChanges(),
                            listenForSegmentChanges(),
                            reportAndCompleteIfError(
                                tpdUsagePublisher.publishWhenConnected(),
                                "Stop TpdUsagePublisher in main reactive loop"
                            ),
                            reportAndCompleteIfError(
                                tpdUsageRecorder.persistTpdUsage(),
                                "Stop TpdUsageRecorder in main reactive loop"
                            ),
                            Completable.fromCallable { completeQueue(true) }
                        )
                    } else {
                        // Disabled: pending calls are dropped, and every alias provider is
                        // detached with null.
                        Completable.fromCallable {
                            completeQueue(false)
                            registerAliasProviders(null)
                        }
                    }
                }
                .doFinally {
                    // Runs on completion, on error and on disposal, including disposal by close().
                    metricUpdater.update { it }

                    completeQueue(false)
                    registerAliasProviders(null)
                }
                .subscribeBy(onError = {
                    stopWithError(
                        "Unhandled error in main reactive loop",
                        it
                    )
                })

            disposables.add(disposable)
        } catch (throwable: Throwable) {
            stopWithError(
                "Unhandled error starting main reactive loop",
                throwable
            )
        }
    }

    private fun isEnabled(config: SdkConfiguration): Boolean {
        // Runs on every configuration emission. A package that cannot be found gives an empty
        // version name rather than failing.
        val versionName = try {
            context.packageManager
                .getPackageInfo(context.packageName, 0)
                .versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        // The decision is delegated entirely to isSdkEnabled, using device, OS, app and SDK
        // version details together with the configuration.
        return isSdkEnabled(
            Build.MANUFACTURER,
            Build.VERSION.RELEASE,
            context.packageName,
            versionName ?: "",
            "1.4.2",
            config
        )
    }

    /**
     * The default provider is registered first, then each supplied provider in list order. Passing
     * null detaches them all.
     */
    private fun registerAliasProviders(service: AliasProviderService?) {
        defaultAliasProvider.register(service)
        aliasProviders.forEach { it.register(service) }
    }

    private val aliasProviderService by lazy {
        AliasProviderService(
            aliasStorage,
            errorReporter
        )
    }

    /**
     * internal so that EventTrackerHolder and the main loop's tracking() share this one instance.
     */
    internal val eventTrackerImpl by lazy {
        EventTrackerImpl(
            sessionIdProvider,
            geoInformationProvider,
            database.eventDao(),
            configProvider,
            clientContextProvider,
            errorReporter,
            logger
        )
    }

    /**
     * Provides an [EventTracker] for this instance.
     */
    fun eventTracker(): EventTracker = EventTrackerHolder(this)

    /**
     * Disposes all work running in this instance.
     */
    override fun close() {
        // measureTask only covers scheduling. The dispose runs on the IO thread, and this
        // subscription is added to the same composite, so the dispose also cancels itself.
        // Disposal triggers the main loop's doFinally.
        metricTracker.measureTask(CLOSE) {
            disposables.add(
                Completable
                    .fromCallable { disposables.dispose() }
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(onError = {
                        logger.error("Error closing welredor", it)
                    })
            )
        }
    }

    /**
     * Provides a [TriggersProvider].
     */
    fun triggersProvider(): TriggersProvider = object : TriggersProvider {

    }

    /**
     * Creates a tracker for events on a page.
     *
     * @param eventProperties properties for the events.
     * @param title explicit title for the event.
     * @param url explicit url for the event.
     * @param referrer explicit referrer for the event.
     */
    fun trackPage(
        eventProperties: EventProperties? = null,
        title: String? = null,
        url: Uri? = null,
        referrer: Uri? = null
    ): PageTracker = metricTracker.measureTask(CREATE_PAGE_TRACKER) {
        // Each page tracker gets a new EventTrackerHolder over this instance.
        PageTracker(
            eventTracker(),
            clientContextProvider,
            eventProperties = eventProperties,
            customTitle = title,
            customUrl = url,
            customReferrer = referrer
        )
    }

    /**
     * Returns a map of current reactions.
     *
     * When none are held yet, the reactions cached on the device are used, or an empty map.
     */
    fun getCurrentReactions(): Map<String, List<Int>> {
        // The first call reads the repository on the caller's thread. Nothing is stored on a first
        // run, so the result is an empty map until the reaction listener replaces it.
        if (_currentReactions == null) {
            _currentReactions = currentReactionsRepositoryAdapter.get(KEY_CACHED_REACTIONS) ?: emptyMap()
        }

        // Kotlin cannot smart-cast a mutable property, so the elvis operator supplies the non-null
        // type. Nothing in this class assigns null after the load above.
        return _currentReactions ?: throw IllegalStateException("Current reactions is null")
    }

    /**
     * Returns a list of current segments.
     *
     * When none are held yet, the segments cached on the device are used, or an empty list.
     */
    fun getCurrentSegments(): List<Int> {
        // Loaded once. Afterwards only listenForSegmentChanges replaces the value.
        if (_currentSegments == null) {
            _currentSegments = currentSegmentsRepositoryAdapter.get(KEY_CACHED_SEGMENTS) ?: emptyList()
        }

        return _currentSegments ?: throw IllegalStateException("Current segments is null")
    }

    /**
     * Returns func's result unchanged, recorded under the given metric name.
     */
    fun <T> trackApiCall(name: MetricFunction, func: () -> T): T =
        metricTracker.measureTask(name, func)

    fun getCurrentMetrics() = currentMetrics

    /**
     * Developer mode enables extra logging.
     */
    fun setDeveloperMode(enable: Boolean) {
        // INFO is the lower Android log level, so enabling developer mode lets more messages
        // through than WARN does.
        logger.setLogLevel(if (enable) Log.INFO else Log.WARN)
    }

    /**
     * Each emission first updates the in-memory map and then persists it, so getCurrentReactions
     * after a restart returns the last stored value. An error is reported and turned into
     * completion, so it does not end the merged main loop.
     */
    private fun listenForReactionChanges() = triggersProviderImpl
        .queryReactionsObservable(Option.empty())
        .doOnNext { _currentReactions = it }
        .doOnNext { currentReactionsRepositoryAdapter.store(KEY_CACHED_REACTIONS, it) }
        .doOnError { errorReporter.reportError("Error listening for reaction changes", it) }
        .ignoreElements()
        .onErrorComplete()

    /**
     * Same pattern for segment ids, persisted under KEY_CACHED_SEGMENTS.
     */
    private fun listenForSegmentChanges() = triggersProviderImpl
        .querySegmentsObservable()
        .doOnNext { _currentSegments = it }
        .doOnNext {
            currentSegmentsRepositoryAdapter.store(
                KEY_CACHED_SEGMENTS,
                it
            )
        }
        .doOnError { errorReporter.reportError("Error listening for segment changes", it) }
        .ignoreElements()
        .onErrorComplete()

    /**
     * Receives only the query-state map, which is the second element of each pair the engine
     * emits.
     */
    private val triggersProviderImpl by lazy {
        TriggersProviderImpl(
            engine.queryStatesObservable().map { it.second },
            configProvider,
            errorReporter,
            logger
        )
    }

    /**
     * Used for loop members whose failure should stop only that member and not the whole merged
     * loop.
     */
    private fun reportAndCompleteIfError(receiver: Completable, errorMessage: String) =
        receiver.doOnError { errorReporter.reportError(errorMessage, it) }
            .onErrorComplete()

    /**
     * Shared by both start-up failure paths and by the loop's onError. The queue is closed without
     * replaying, so later setter calls run directly.
     */
    private fun stopWithError(errorMessage: String, throwable: Throwable) {
        registerAliasProviders(null)
        completeQueue(false)
        errorReporter.reportError(errorMessage, throwable)
        metricUpdater.update { it }
    }

    /**
     * Placed after every property declaration because Kotlin runs initializers and init blocks in
     * source order. The queue, the disposables and the alias provider must already exist here. The
     * identity calls are queued before initialize is scheduled, so they are always first in the
     * replay.
     */
    init {
        if (identity != null) {
            setIdentity(identity)
        }
        if (customAliases.isNotEmpty()) {
            setIdentity(customAliases)
        }
        // The constructor returns without waiting. initialize runs on the IO scheduler, and any
        // exception it throws goes to stopWithError.
        disposables.add(
            Completable
                .fromCallable { initialize() }
                .subscribeOn(Schedulers.io())
                .subscribeBy(onError = {
                    stopWithError("Error initialising welredor", it)
                })
        )
    }

    companion object {
        /**
         * 1048576 bytes is 1024 × 1024, which is 1 MiB of HTTP cache.
         */
        private const val CACHE_SIZE_IN_BYTES = 1048576L
        /**
         * Repository key for the persisted reactions map. It must stay stable, or values stored
         * earlier will no longer be found.
         */
        private const val KEY_CACHED_REACTIONS = "cachedReactions"
        private const val KEY_CACHED_SEGMENTS = "cachedSegments"

        /**
         * One database per project name, built with the migrations that WelredorDb supplies.
         */
        private fun buildDatabase(context: Context, name: String): WelredorDb =
            Room.databaseBuilder(context, WelredorDb::class.java, "$name.db")
                .fallbackToDestructiveMigrationFrom(1)
                .addMigrations(*WelredorDb.migrations())
                .fallbackToDestructiveMigration()
                .build()
    }
}
