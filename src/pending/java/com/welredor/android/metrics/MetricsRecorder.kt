package com.welredor.android.metrics

import android.os.Looper
import android.os.SystemClock
import arrow.core.Tuple5
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.PreferencesHolder
import com.welredor.android.common.Repository
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.model.QueryState
import net.pelvevik.androidcolocator.dao.BaseMetricDao
import net.pelvevik.androidcolocator.hd.Schedulers
import net.pelvevik.androidcolocator.id.PublishSubject
import net.pelvevik.androidcolocator.kc.Completable
import net.pelvevik.androidcolocator.kc.Observable
import net.pelvevik.androidcolocator.kc.Single
import net.pelvevik.androidcolocator.ob.ConfigProvider
import net.pelvevik.androidcolocator.pb.ClientInfo
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger
import net.pelvevik.androidcolocator.ub.EventDao
import net.pelvevik.androidcolocator.alias.UserIdSource
import java.util.Date

class MetricsRecorder(
    private val queryStates: Observable<Map<String, QueryState>>,
    private val configProvider: ConfigProvider,
    private val userIdProvider: UserIdSource,
    private val chanceCache: Repository<Pair<String, Int>>,
    private val eventDao: EventDao,
    private val metricStore: BaseMetricDao,
    private val segmentProvider: ClientInfo,
    private val logger: ErrorLogger,
    private val preferences: PreferencesHolder,
    private val metricsState: MetricsState,
    private val defaultChance: () -> Int,
    private val clock: () -> Date
) : MetricsReporter {

    private val metricSubject = PublishSubject.create<Metric>()

    // The chance is cached per user id; a new user id gets a fresh chance.
    private fun loadMetricChance(userId: String): Single<Int> {
        return Single
            .fromCallable {
                // The cache holds a single pair, so a different user id replaces the stored
                // chance.
                chanceCache.get(USER_CHANCE_CACHE_KEY)
                    .toOption()
                    .filter { it.first == userId }
                    .map { it.second }
                    .getOrElse {
                        val chance = defaultChance()
                        chanceCache.set(USER_CHANCE_CACHE_KEY, userId to chance)
                        chance
                    }
            }
            .subscribeOn(Schedulers.io())
    }

    private fun persistMetric(
        metric: Metric,
        chance: Int,
        totalSegments: Int,
        totalEvents: Int,
        configuration: SdkConfiguration
    ): Completable {
        return Completable.fromAction {
            try {
                // Only a sample is stored: a chance of 30 is kept when configuration.metricChance
                // is 30 or more, and only while the store holds fewer than maxMetricCount rows.
                if (chance <= configuration.metricChance && metricStore.countMetrics() < configuration.maxMetricCount) {
                    metricStore.insertMetric(totalEvents, totalSegments, segmentProvider.segments(), metric.name, metric.value, metric.kind, clock())
                }
            } catch (t: Throwable) {
                logger.log("Cannot persist metric", t)
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Returns null for any metric name other than these two.
     */
    private fun SdkMetrics.withMetric(metric: Metric) = when (metric.name) {
        "sdk_initialisation_task_duration_seconds" -> copy(
            initTime = metric.value.secondsToMillis(),
            sdkState = SdkState.Running
        )
        "sdk_events_querylanguage_seconds" -> copy(
            queryLanguageTime = metric.value.secondsToMillis()
        )
        else -> null
    }

    override fun recordMetric(metric: Metric) {
        metricsState.update { it.withMetric(metric) }

        // The lock keeps onNext calls from several threads from running at once on the subject.
        synchronized(metricSubject) {
            metricSubject.onNext(metric)
        }
    }

    override fun <T> measure(block: () -> T, metricFor: (Long) -> Metric): T {
        // elapsedRealtime is monotonic, so changes to the wall clock do not skew durations.
        val start = SystemClock.elapsedRealtime()
        // If block throws, no metric is recorded.
        return block().also {
            val time = SystemClock.elapsedRealtime() - start
            recordMetric(metricFor.invoke(time))
        }
    }

    override fun recordMemoryUsage() {
        val runtime = Runtime.getRuntime()
        val usedBytes: Long = runtime.totalMemory() - runtime.freeMemory()
        recordMetric(Metric.memoryBytes(usedBytes))
        recordMetric(Metric.memoryRatio(usedBytes / runtime.totalMemory().toDouble()))
    }

    fun metricsPipeline(): Completable {
        val metricChance = userIdProvider.userIdObservable()
            .flatMapSingle(::loadMetricChance)
        val dbSize = eventDao.countEvents().toObservable()

        val activeQueries = queryStates
            .map { it.values.filter(QueryState::isActive).size }
            .startWith(0)

        // A metric is dropped until config, chance, event count and active queries have each
        // emitted at least once, so metrics recorded earlier are never persisted.
        return metricSubject
            .withLatestFrom<SdkConfiguration, Int, Int, Int, Tuple5<Metric, SdkConfiguration, Int, Int, Int>>(
                configProvider.config(),
                metricChance,
                dbSize,
                activeQueries
            ) { metric, config, chance, dbSize, activeQueries ->
                Tuple5(metric, config, chance, dbSize, activeQueries)
            }
            .doOnNext { (_, _, _, totalEvents, totalSegments) ->
                metricsState.update { m -> m.copy(totalSegments = totalSegments, totalEvents = totalEvents) }
            }
            .flatMapCompletable { (metric, config, chance, totalEvents, totalSegments) ->
                persistMetric(metric, chance, totalSegments, totalEvents, config)
            }
            .onErrorComplete()
    }

    fun <T> measureTask(task: Task, block: () -> T): T {
        val start = SystemClock.elapsedRealtime()
        return block().also {
            val time = SystemClock.elapsedRealtime() - start
            // Also records whether the task ran on the main thread.
            recordMetric(Metric.task(task, time, Looper.myLooper() == Looper.getMainLooper()))
        }
    }

    companion object {
        private val USER_CHANCE_CACHE_KEY = "userIdToMetricChance"
    }
}

/**
 * Truncates toward zero: 1.5 gives 1500, and 0.0015 gives 1.
 */
private fun Double.secondsToMillis() = (this * 1000).toLong()
