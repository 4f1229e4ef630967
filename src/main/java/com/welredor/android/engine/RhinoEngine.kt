/*
 * Runs a JavaScript rule script inside a Rhino interpreter and turns the query-state changes the
 * script reports into an observable stream keyed by user id. A script is installed through
 * updateScript, which has to run before updateUser, processEvents, updateData or updateSession can
 * use the engine. The script gets its query states, environment and event history through init.
 * The caller then feeds it events through process_events and environment changes through
 * update_environment. The script answers through a global SDK object, whose state_change callback
 * merges deltas into queryStateSubject. userIdSubject controls whether those states reach
 * subscribers.
 */
package com.welredor.android.engine

import androidx.annotation.Keep
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.welredor.android.common.Logger
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.activeSegments
import com.welredor.android.lookalike.api.model.LookalikeData
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import java.util.concurrent.Executors
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject

internal class RhinoEngine(
    moshi: Moshi,
    private val errorLogger: ErrorLogger,
    private val logger: Logger,
    private val eventListener: EngineEventTracker?
) : Engine {
    /**
     * Holds null until the first updateScript succeeds; the methods that need it throw
     * IllegalStateException while it is null.
     */
    private var jsEngine: JsEngine? = null

    private val environmentAdapter = moshi.adapter(Environment::class.java)

    init {
        // The string adapter is created but not kept
        moshi.adapter(String::class.java)
    }

    private val eventListAdapter =
        moshi.adapter<List<Event>>(Types.newParameterizedType(List::class.java, Event::class.java))
    private val queryStatesAdapter = moshi.adapter<Map<String, QueryState>>(
        Types.newParameterizedType(Map::class.java, String::class.java, QueryState::class.java)
    )

    /**
     * These three fields hold the last values sent as environment, so updateData can skip
     * identical updates by equality.
     */
    private var segmentsByUser: Map<String, List<String>>? = null
    private var lookalikeData: LookalikeData? = null
    private var segments: Set<String>? = null

    /**
     * Holds None while no user is set and while a user switch is in progress, which hides query
     * states from subscribers during that window.
     */
    private val userIdSubject: BehaviorSubject<Option<String>> = BehaviorSubject.createDefault(Option.empty<String>())
    private val queryStateSubject: BehaviorSubject<Map<String, QueryState>> =
        BehaviorSubject.createDefault(emptyMap())

    /**
     * switchMap drops the previous user's stream whenever the id changes. None yields an empty
     * stream, so nothing is emitted until a Some arrives. distinctUntilChanged drops repeated
     * identical (user, states) pairs.
     */
    private val queryStatesObservable: Observable<Pair<String, Map<String, QueryState>>> = userIdSubject
        .switchMap { option ->
            when (option) {
                is None -> Observable.empty()
                is Some -> queryStateSubject
                    .map { map -> Pair(option.t, map) }
                    .distinctUntilChanged()
            }
        }

    /**
     * The order of steps matters: hide the user, prepare the states, run init, replay pending
     * events, push the environment, and only then publish the user.
     */
    private fun updateUserState(
        engine: JsEngine,
        userId: String,
        sessionId: String,
        queryStates: Map<String, QueryState>,
        cachedEvents: List<Event>,
        unprocessedEvents: List<Event>,
        segmentsByUser: Map<String, List<String>>,
        lruSegments: Set<String>,
        lookalikeData: LookalikeData,
        maxStorage: Int
    ) {
        // Clearing the user first means any state_change triggered by init or by the replayed
        // events updates queryStateSubject without being emitted for a half-built state.
        userIdSubject.onNext(Option.empty())
        val queryIdSet = engine.queryIds()
        // Keeps only the stored states whose query ids the loaded script reports, dropping states
        // for queries it no longer defines.
        val states = queryStates.filterKeys { queryIdSet.contains(it) }
        // Query ids are removed from the segment set, so a segment sharing an id with a query is
        // not also sent as a first-party tag.
        val segments = lruSegments.subtract(queryIdSet)

        queryStateSubject.onNext(states)
        // The event history is capped at maxStorage + 1000 minus the number of pending events,
        // with a floor of zero. For example, maxStorage 500 with 200 pending events keeps the last
        // 1300 cached events, while 2000 pending events keeps none.
        engine.initialize(
            queryStates = states,
            environment = Environment(
                sessionId = sessionId,
                tags = emptyMap(),
                lookalike = emptyMap()
            ),
            events = cachedEvents.takeLast(maxOf((maxStorage + 1000) - unprocessedEvents.size, 0))
        )

        // Pending events go through process_events after init, unlike the cached events, which are
        // passed inside init.
        if (unprocessedEvents.isNotEmpty()) {
            engine.sendEventList(unprocessedEvents)
        }
        this.segmentsByUser = segmentsByUser
        this.lookalikeData = lookalikeData
        this.segments = segments
        engine.serializeEnvironment(buildEnvironment(segmentsByUser, lookalikeData, segments))
        // Publishing the id last lets subscribers receive the final merged states of the new user
        // together with it.
        userIdSubject.onNext(Option.just(userId))
    }

    private fun JsEngine.serializeEnvironment(environment: Environment) {
        sendEnvironmentUpdate(environmentAdapter.toJson(environment))
    }

    /**
     * The JSON text is placed directly inside the call, so it is evaluated as a JavaScript object
     * literal.
     */
    private fun JsEngine.sendEnvironmentUpdate(environment: String) {
        val raw = "update_environment($environment)"
        eventListener?.onEvent(
            name = "update_environment",
            properties = mapOf(
                "environment" to environment
            )
        )
        evaluate(raw)
    }

    private fun createJsEngine(): JsEngine {
        // Context.enter binds the context to the calling thread; the engine is later used from
        // whichever thread calls the synchronized methods.
        val context = Context.enter().apply {
            // Use interpreted mode
            this.optimizationLevel = -1
            this.languageVersion = Context.VERSION_1_8
        }
        val scope = context.initStandardObjects()

        // Exposes the callback object as the global SDK, so the script reports results with
        // SDK.errors(...) and SDK.state_change(...).
        ScriptableObject.putProperty(
            scope,
            "SDK",
            Context.javaToJS(object : EngineCallbackInterface {

                // Errors reported by the script go to the error logger and are not thrown.
                override fun errors(errors: String) {
                    errorLogger.reportError(errors)
                }

                @Throws(IOException::class)
                override fun state_change(updatedQueries: String) {
                    logger.log("JAVASCRIPT: SDK.state_change($updatedQueries)")
                    eventListener?.onEvent(
                        name = "state_change",
                        properties = mapOf(
                            "delta" to updatedQueries
                        )
                    )

                    // Update state with new updates
                    val updatedStates =
                        queryStateSubject.first(emptyMap()).blockingGet().toMutableMap()
                    // The delta is a JSON map of query id to state; listed ids replace stored
                    // entries and others stay. A null parse result adds nothing.
                    updatedStates.putAll(queryStatesAdapter.fromJson(updatedQueries).orEmpty())
                    // state_change reads the current map through first(emptyMap()).blockingGet(),
                    // which returns at once because a BehaviorSubject always has a value.
                    queryStateSubject.onNext(updatedStates)
                }
            }, scope)
        )

        return JsEngine(context, scope)
    }

    /**
     * Logs the code and wraps any failure in EvaluationException together with the code that
     * failed.
     */
    private fun JsEngine.evaluate(code: String): Any {
        logger.log("JAVASCRIPT: $code")
        try {
            return context.evaluateString(scope, code, "<script>", 1, null)
        } catch (throwable: Throwable) {
            throw EvaluationException(code, throwable)
        }
    }

    /**
     * Each argument is JSON text inlined into the call, for example init({...},{...},[...]).
     */
    private fun JsEngine.sendInit(queryStates: String, environment: String, events: String) {
        val raw = "init($queryStates,$environment,$events)"
        eventListener?.onEvent(
            name = "init",
            properties = mapOf(
                "query_states" to queryStates,
                "environment" to environment,
                "event_history" to events
            )
        )
        evaluate(raw)
    }

    private fun JsEngine.initialize(
        queryStates: Map<String, QueryState>,
        environment: Environment,
        events: List<Event>
    ) {
        sendInit(
            queryStatesAdapter.toJson(queryStates),
            environmentAdapter.toJson(environment),
            eventListAdapter.toJson(events)
        )
    }

    /**
     * Returns false while a user switch is under way, because userIdSubject holds None then.
     */
    private fun isCurrentUser(userId: String): Boolean {
        return userIdSubject.value?.orNull() == userId
    }

    /**
     * For example, segmentsByUser {"a": ["x","y"]} and segments {"s1"} give tags {"a": {"x": true,
     * "y": true}, "1p": {"s1": true}}.
     */
    private fun buildEnvironment(
        segmentsByUser: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        segments: Set<String>
    ): Environment {
        val tags = segmentsByUser.mapValues { e -> e.value.associateWith { true } }.toMutableMap()
        // Written after the per-user tags, so a "1p" key coming from segmentsByUser is
        // overwritten.
        tags["1p"] = segments.associateWith { true }

        // Each model maps to its weights, e.g. {"1p": weight}. When ids repeat, the last model wins.
        val lookalike = lookalikeData.models.associate { model -> model.id to model.weights }
        return Environment(tags = tags, lookalike = lookalike)
    }

    private fun JsEngine.sendProcessEvents(events: String) {
        val raw = "process_events($events)"
        eventListener?.onEvent(
            name = "process_events",
            properties = mapOf(
                "events" to events
            )
        )
        evaluate(raw)
    }

    private fun JsEngine.sendEventList(events: List<Event>) {
        sendProcessEvents(eventListAdapter.toJson(events))
    }

    /**
     * Accepts the result only as a List whose every element is a String; any other shape throws
     * IllegalArgumentException.
     */
    private fun JsEngine.queryIds(): Set<String> {
        val result = evaluate("query_ids()")
        @Suppress("UNCHECKED_CAST")
        return (result as? List<*>)
            ?.takeIf { list -> list.all { it is String } }
            ?.let { (it as List<String>).toSet() }
            ?: throw IllegalArgumentException("query_ids is returning an incorrect type: $result")
    }

    /**
     * Exits the Rhino context only when an engine exists, then clears it; afterwards the
     * engine-dependent calls throw until updateScript runs again.
     */
    @Synchronized
    override fun close() {
        if (jsEngine != null) Context.exit()
        jsEngine = null
    }

    override fun getQueryStates(): Observable<Pair<String, Map<String, QueryState>>> =
        queryStatesObservable

    @Synchronized
    override fun updateData(
        userId: String,
        segmentsByUser: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        segments: Set<String>
    ) {
        if (isCurrentUser(userId)) {
            // Equality checks let repeated calls with the same data skip the environment update in
            // the script.
            if (segmentsByUser != this.segmentsByUser || lookalikeData != this.lookalikeData || segments != this.segments) {
                this.segmentsByUser = segmentsByUser
                this.lookalikeData = lookalikeData
                this.segments = segments
                logger.log("JAVASCRIPT: updateData(userId = $userId, segments = $segments")
                val engine = jsEngine ?: throw IllegalStateException("Engine not initialized")
                engine.serializeEnvironment(buildEnvironment(segmentsByUser, lookalikeData, segments))
            }
        }
    }

    @Synchronized
    override fun updateSession(userId: String, sessionId: String) {
        if (isCurrentUser(userId)) {
            logger.log("JAVASCRIPT: updateSession")
            val engine = jsEngine ?: throw IllegalStateException("Engine not initialized")
            engine.serializeEnvironment(
                Environment(sessionId)
            )
        }
    }

    @Synchronized
    override fun updateUser(
        userId: String,
        sessionId: String,
        cachedEvents: List<Event>,
        segmentsByUser: Map<String, List<String>>,
        lruSegments: Set<String>,
        lookalikeData: LookalikeData,
        maxStorage: Int
    ) {
        logger.log("JAVASCRIPT: updateUser(userId = $userId, sessionId = $sessionId, segments = $lruSegments)")
        // Reuses the loaded script but starts from empty query states and no pending events.
        val engine = jsEngine ?: throw IllegalStateException("Engine not initialized")
        updateUserState(
            engine = engine,
            userId = userId,
            sessionId = sessionId,
            queryStates = emptyMap(),
            cachedEvents = cachedEvents,
            unprocessedEvents = emptyList(),
            segmentsByUser = segmentsByUser,
            lruSegments = lruSegments,
            lookalikeData = lookalikeData,
            maxStorage = maxStorage
        )
        logger.log("JAVASCRIPT: updateUser($sessionId) end")
    }

    @Synchronized
    override fun updateScript(
        userId: String,
        sessionId: String,
        source: String,
        queryStates: Map<String, QueryState>,
        cachedEvents: List<Event>,
        unprocessedEvents: List<Event>,
        segmentsByUser: Map<String, List<String>>,
        lruSegments: Set<String>,
        lookalikeData: LookalikeData,
        maxStorage: Int
    ) {
        logger.log(
            "JAVASCRIPT: updateScript(userId = $userId, sessionId = $sessionId, cachedEvents = ${cachedEvents.size}, unprocessedEvents = ${unprocessedEvents.size}, maxCachedEvents = $maxStorage)"
        )
        // A fresh interpreter is built for each script; the stored engine is replaced only after
        // setup finishes, so a failure partway leaves the previous engine in place.
        val newJsEngine = createJsEngine()

        // The source is evaluated directly on the context rather than through evaluate, so it is
        // not logged and a failure propagates without EvaluationException wrapping.
        newJsEngine.context.evaluateString(newJsEngine.scope, source, "<script>", 1, null)
        eventListener?.onEvent(
            name = "script",
            properties = mapOf(
                "js" to source
            )
        )
        updateUserState(
            engine = newJsEngine,
            userId = userId,
            sessionId = sessionId,
            queryStates = queryStates,
            cachedEvents = cachedEvents,
            unprocessedEvents = unprocessedEvents,
            segmentsByUser = segmentsByUser,
            lruSegments = lruSegments,
            lookalikeData = lookalikeData,
            maxStorage = maxStorage
        )
        jsEngine = newJsEngine
        logger.log("JAVASCRIPT: updateScript($sessionId) end")
    }

    @Synchronized
    override fun processEvents(events: List<Event>) {
        logger.log("JAVASCRIPT: processEvents(${events.size})")
        val engine = jsEngine ?: throw IllegalStateException("Engine not initialized")
        engine.sendEventList(events)
    }

    override val scheduler: Scheduler
        get() = lazyScheduler

    /**
     * Shares queryStatesObservable, so it follows the same per-user gating.
     */
    override fun getSegments(): Observable<Pair<String, List<Int>>> {
        return queryStatesObservable.map { (user, states) -> Pair(user, states.activeSegments()) }
    }

    @Keep
    interface EngineCallbackInterface {

        fun errors(errors: String)

        @Throws(IOException::class)
        fun state_change(updatedQueries: String)
    }

    private data class JsEngine(
        val context: Context,
        val scope: ScriptableObject
    )

    /**
     * Created on first access; every task scheduled on it runs on a single thread.
     */
    private val lazyScheduler: Scheduler by lazy {
        Schedulers.from(Executors.newSingleThreadExecutor { runnable -> Thread(runnable) })
    }
}
