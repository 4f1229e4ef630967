/*
 * Records SDK metrics in two stages. trackMetric updates the shared MetricsState at once and
 * pushes each metric into a subject. metricsPipeline, once subscribed, pairs each metric with the
 * latest configuration, per-user chance, event count and active query count. It then writes those
 * counts into MetricsState and persists the metric when the chance and store limit allow. Metrics
 * tracked before the pipeline is subscribed, or before every combined source has emitted, are
 * never persisted.
 */
package com.welredor.android.metrics

import android.os.Looper
import android.os.SystemClock
import arrow.core.Tuple5
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.Logger
import com.welredor.android.common.RepositoryAdapter
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.model.QueryState
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import net.pelvevik.androidcolocator.client.ClientInfo
import net.pelvevik.androidcolocator.config.ConfigProvider
import net.pelvevik.androidcolocator.dao.BaseMetricDao
import net.pelvevik.androidcolocator.dao2.EventDao
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger
import net.pelvevik.androidcolocator.alias.UserIdSource
import java.util.Date

internal class MetricsRecorder(
    private val queryStates: Observable<Map<String, QueryState>>,
    private val configProvider: ConfigProvider,
    private val userIdProvider: UserIdSource,
    private val chanceCache: RepositoryAdapter<Pair<String, Int>>,
    private val eventDao: EventDao,
    private val metricStore: BaseMetricDao,
    private val clientInfo: ClientInfo,
    private val errorLogger: ErrorLogger,
    private val logger: Logger,
    private val metricsState: MetricsState,
    private val defaultChance: () -> Int,
    private val clock: () -> Date
) : MetricTracker {

    /**
     * A PublishSubject keeps no buffer, so metrics emitted while nothing subscribes to
     * metricsPipeline are lost.
     */
    private val metricSubject = PublishSubject.create<Metric>()

    // The chance is cached per user id; a new user id gets a fresh chance.
    private fun loadMetricChance(userId: String): Single<Int> {
        // Runs on the io scheduler. Only one pair is stored under one key, so switching from user
        // A to B and back to A draws a new chance for A.
        return Single
            .fromCallable {
                chanceCache.get(USER_CHANCE_CACHE_KEY)
                    .toOption()
                    .filter { it.first == userId }
                    .map { it.second }
                    .getOrElse {
                        val chance = defaultChance()
                        chanceCache.store(USER_CHANCE_CACHE_KEY, userId to chance)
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
                // With chance 30, metricChance 50 and maxMetricCount 100, a metric is stored while
                // the count is 99 but skipped at 100. Any failure is reported and swallowed, so
                // the Completable still completes.
                if (chance <= configuration.metricChance && metricStore.countMetrics() < configuration.maxMetricCount) {
                    metricStore.addMetric(totalSegments, totalEvents, clientInfo.sessionId, metric.name, metric.value, metric.labels, clock())
                }
            } catch (t: Throwable) {
                errorLogger.reportError("Cannot persist metric", t)
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * The init-duration metric also marks the SDK as Running. Any other name yields null instead
     * of a copy.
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

    override fun trackMetric(metric: Metric) {
        metricsState.update { it.withMetric(metric) }

        // Rx subjects require onNext calls not to overlap, so concurrent trackMetric callers are
        // serialised here.
        synchronized(metricSubject) {
            metricSubject.onNext(metric)
        }
    }

    override fun <T> trackTime(block: () -> T, metricFor: (Long) -> Metric): T {
        // elapsedRealtime is monotonic, so wall-clock changes do not distort the duration. If
        // block throws, no metric is tracked and the exception propagates.
        val start = SystemClock.elapsedRealtime()
        return block().also {
            val time = SystemClock.elapsedRealtime() - start
            trackMetric(metricFor.invoke(time))
        }
    }

    override fun sendMetrics() {
        val runtime = Runtime.getRuntime()
        // Used heap is total minus free. For example, 64 MB used with a 256 MB max gives a
        // fraction of 0.25.
        val usedBytes: Long = runtime.totalMemory() - runtime.freeMemory()
        trackMetric(Metric.heapMemoryBytesUsed(usedBytes))
        trackMetric(Metric.heapMemoryLimitFraction(usedBytes / runtime.maxMemory().toDouble()))
    }

    fun metricsPipeline(): Completable {
        val metricChance = userIdProvider.observeUserId()
            .flatMapSingle(::loadMetricChance)
        val dbSize = eventDao.countEvents().toObservable()

        val activeQueries = queryStates
            .map { it.values.filter(QueryState::isActive).size }
            .startWith(0)

        // The tuple order is metric, config, chance, event count, active query count. The
        // destructuring below relies on that order.
        return metricSubject
            .withLatestFrom<SdkConfiguration, Int, Int, Int, Tuple5<Metric, SdkConfiguration, Int, Int, Int>>(
                configProvider.configuration(),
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

    fun <T> measureTask(task: MetricFunction, block: () -> T): T {
        val start = SystemClock.elapsedRealtime()
        return block().also {
            val time = SystemClock.elapsedRealtime() - start
            // On a thread without a Looper, myLooper returns null, so the flag is false.
            trackMetric(Metric.functionCallDuration(task, time, Looper.myLooper() == Looper.getMainLooper()))
        }
    }

    companion object {
        private val USER_CHANCE_CACHE_KEY = "userIdToMetricChance"
    }
}

/**
 * Truncates toward zero, so 1.2345 seconds becomes 1234.
 */
private fun Double.secondsToMillis() = (this * 1000).toLong()
