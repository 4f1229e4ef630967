/*
 * Uploads stored metrics to the metrics API in batches whenever the stored contexts or the SDK
 * configuration change. publishMetrics combines those two streams and debounces them. For each
 * context it then reads the metrics once, splits them into chunks of the configured batch size and
 * sends each chunk. The nested Function classes form this pipeline, each keeping the context or
 * configuration from the level above. Chunks that are sent, or refused with a client error, are
 * marked published in the DAO, while IO and other HTTP failures are swallowed so the remaining
 * chunks still go out.
 */
package com.welredor.android.metrics

import com.welredor.android.common.Logger
import com.welredor.android.common.isClientError
import com.welredor.android.common.logOnNext
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.metrics.api.MetricApi
import com.welredor.android.metrics.api.models.MetricBody
import com.welredor.android.metrics.api.models.MetricContext
import com.welredor.android.metrics.api.models.MetricItem
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.rxkotlin.combineLatest
import java.io.IOException
import java.util.concurrent.TimeUnit
import net.pelvevik.androidcolocator.config.ConfigProvider
import net.pelvevik.androidcolocator.dao.BaseMetricDao
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Flowable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import net.pelvevik.androidcolocator.model.Metric
import net.pelvevik.androidcolocator.model.MetricContextEntity
import retrofit2.HttpException

class MetricPublisher(
    private val api: MetricApi,
    private val dao: BaseMetricDao,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger,
    private val configProvider: ConfigProvider,
    private val includeAttributes: Boolean
) {

    /**
     * Each new contexts/config pair restarts the debounce timer, so only the last pair in a burst
     * is published. Any error that reaches onErrorComplete ends the whole stream as completed.
     */
    fun publishMetrics(): Completable =
        dao.observeContexts()
            .combineLatest(configProvider.configuration().toFlowable(BackpressureStrategy.LATEST))
            // Publish at once when a full batch is waiting, otherwise wait for the configured delay
            .debounce { (_, config) ->
                Flowable.timer(
                    if (dao.countMetrics() >= config.metricBatchSizeLimit) 0L else config.metricBatchDelaySeconds,
                    TimeUnit.SECONDS
                )
            }
            .flatMapCompletable(ConfigZipMapper())
            .onErrorComplete()

    inner class ConfigZipMapper : Function<Pair<List<MetricContextEntity>, SdkConfiguration>, Completable> {

        // Contexts are handed to flatMapCompletable without a concurrency limit, so their uploads
        // may run in parallel.
        override fun apply(pair: Pair<List<MetricContextEntity>, SdkConfiguration>): Completable {
            val (contexts, config) = pair
            return Flowable.fromIterable(contexts)
                .flatMapCompletable(ContextPublisher(config))
        }
    }

    inner class ContextPublisher(private val configuration: SdkConfiguration) : Function<MetricContextEntity, Completable> {

        override fun apply(context: MetricContextEntity): Completable =
            // observeMetrics runs again on every change of the table; one read per context is sent,
            // so metrics added meanwhile are not sent twice.
            dao.observeMetrics(context.id).take(1).flatMapCompletable(BatchChunker(context, configuration))
    }

    inner class BatchChunker(
        private val context: MetricContextEntity,
        private val configuration: SdkConfiguration
    ) : Function<List<Metric>, Completable> {

        /**
         * For example, 250 metrics with a limit of 100 become chunks of 100, 100 and 50. chunked
         * throws if the limit is not positive.
         */
        override fun apply(items: List<Metric>): Completable =
            Flowable.fromIterable(items.chunked(configuration.metricBatchSizeLimit))
                .logOnNext(logger, "Attempting to publish metrics")
                .flatMapCompletable(TrackMetricsMapper())

        inner class TrackMetricsMapper : Function<List<Metric>, Completable> {

            // A null or empty referrer is sent as a null token. ErrorToCompletable runs after the
            // DAO side effects, so a failed chunk is handled before its error is dropped.
            override fun apply(items: List<Metric>): Completable =
                api.trackMetrics(
                    token = context.referrer.orEmpty().ifEmpty { null },
                    body = MetricBody(context.toMetricContext(), items.map { it.toMetricItem() })
                )
                    .doOnError(HttpErrorHandler(items))
                    .doOnComplete(ChunkSuccessAction(items))
                    .compose(networkErrorHandler.reportCompletableErrors(ErrorMessage))
                    .onErrorResumeNext(ErrorToCompletable)

            inner class HttpErrorHandler(private val items: List<Metric>) : Consumer<Throwable> {

                override fun accept(t: Throwable) {
                    // Only client-error responses are marked published, so the same items are not
                    // resent; IO errors and other HTTP codes leave them unmarked.
                    if (t is HttpException && t.code().isClientError()) {
                        dao.markPublished(context, items)
                    }
                }
            }

            inner class ChunkSuccessAction(private val items: List<Metric>) : Action {

                override fun run() {
                    dao.markPublished(context, items)
                }
            }
        }
    }

    object ErrorMessage : () -> String {
        override fun invoke() = "Error tracking events"
    }

    /**
     * Swallowing IO and HTTP errors keeps one failed chunk from cancelling its sibling chunks,
     * while any other error still propagates up to onErrorComplete.
     */
    object ErrorToCompletable : Function<Throwable, CompletableSource> {
        override fun apply(error: Throwable) =
            when (error) {
                is IOException, is HttpException -> Completable.complete()
                else -> Completable.error(error)
            }
    }

    /**
     * The platform is always reported as "android".
     */
    private fun MetricContextEntity.toMetricContext() =
        MetricContext(
            platform = "android",
            eventCount = eventCount,
            segmentCount = segmentCount
        )

    /**
     * Dimensions are sent as attributes only when includeAttributes is set; otherwise the field is
     * null.
     */
    private fun Metric.toMetricItem() =
        MetricItem(
            name = name,
            timestamp = time,
            value = value,
            attributes = if (includeAttributes) dimensions else null
        )
}
