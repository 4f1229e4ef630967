package net.pelvevik.androidcolocator.thirdparty

import android.database.sqlite.SQLiteBlobTooBigException
import com.welredor.android.common.Logger
import com.welredor.android.common.isClientError
import com.welredor.android.common.logOnNext
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkConnectivityProvider.Status
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import com.welredor.android.thirdparty.api.model.ThirdPartyDataUsageBody
import org.reactivestreams.Publisher
import net.pelvevik.androidcolocator.dao.UsageStore
import net.pelvevik.androidcolocator.model.UsageRequest
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import retrofit2.HttpException
import java.util.concurrent.Callable

/**
 * Uploads stored third party data usage events each time connectivity is gained. A usage stays
 * stored until it is posted, or until it is rejected with an HTTP error whose code passes the
 * check.
 */
class ThirdPartyUsagePublisher(private val api: ThirdPartyDataApi,
                               private val dao: UsageStore,
                               private val networkConnectivityProvider: NetworkConnectivityProvider,
                               private val schedulers: NetworkErrorHandler,
                               private val logger: Logger) {

    /**
     * Reads stored usage events and attempts to upload them
     * If an error occurs during the upload, it is logged but does not stop the stream
     */
    private fun publishStoredUsages(): Completable {
        // doOnError must come before onErrorResumeNext. That way the oversized stored usages are
        // deleted before the error is replaced and no longer seen.
        val usages = dao.getUsages()
            .doOnError(DeleteTableOnBlobTooBig.apply(dao))
            .onErrorResumeNext(RecoverFromBlobTooBig)
            .filter(IsNonEmptyUsageBatch)
        // Each usage in a batch is posted separately. Since publishUsage ends in onErrorComplete,
        // one failed post never cancels the others in the batch.
        return usages.logOnNext(logger, "Attempting to publish usages")
            .flatMapCompletable(Function<List<UsageRequest>, Completable> { list ->
                Observable.fromIterable(list)
                    .flatMapCompletable { publishUsage(it) }
            })
    }


    /**
     * If the usages are too large to read, recover without them; other errors are passed on
     */
    private object RecoverFromBlobTooBig : Function<Throwable, Publisher<out List<UsageRequest>>> {
        override fun apply(it: Throwable): Publisher<out List<UsageRequest>> {
            return if (it is SQLiteBlobTooBigException) Flowable.empty() else Flowable.error(it)
        }
    }

    /**
     * Selects only non-empty list of usages
     */
    private object IsNonEmptyUsageBatch : Predicate<List<UsageRequest>> {
        override fun test(usages: List<UsageRequest>): Boolean {
            return usages.isNotEmpty()
        }
    }

    /**
     * If the usages are too large to read, delete them
     */
    private object DeleteTableOnBlobTooBig {
        fun apply(dao: UsageStore) =
            Consumer<Throwable> {
                if (it is SQLiteBlobTooBigException) {
                    dao.deleteUsages()
                }
            }
    }

    /**
     * Attempts to publish the usage event.
     * The usage is deleted once it is published, or when publishing fails with an HTTP error whose code passes the check.
     * Errors are logged and do not fail the returned completable.
     *
     * @return completable
     */
    private fun publishUsage(usage: UsageRequest): Completable {

        // Building the body inside fromCallable turns a failure while building it into an error of
        // this completable. It is then handled like a failed post instead of throwing when the
        // chain is assembled.
        return Single.fromCallable(UsageBodyCallable(usage))
            .flatMapCompletable(PostUsage())
            .toSingleDefault(true)
            .compose(schedulers.retryWhenConnected())
            .ignoreElement()
            .doOnError(ReportIfInvalidUsageData(usage))
            .doOnComplete(Action {
                dao.deleteUsage(usage)
            })
            .compose(schedulers.reportCompletableErrors(UsageErrorMessage(usage)))
            .onErrorComplete()
    }

    /**
     * Creates a completable for publishing third party data usage events then observes when there is network connectivity and publishes the stored events.
     *
     * @return completable
     */
    fun publishWhenConnected(): Completable = networkConnectivityProvider.networkStatus()
            .map(MapToConnected())
            .distinctUntilChanged().switchMapCompletable(ConnectivityTransform(this::publishStoredUsages))


    /**
     * Every state other than NOT_CONNECTED counts as connected. distinctUntilChanged then passes
     * only real switches between offline and online, so repeated states never restart publishing.
     * With switchMapCompletable, going offline drops a publish still in progress.
     */
    private class MapToConnected :
        Function<Status, Boolean>{
        override fun apply(t: Status): Boolean {
            return !(t == Status.NOT_CONNECTED)
        }

    }

    /**
     * Handles an error from publishing a usage event.
     * The usage is deleted when the error is an HTTP error whose code passes the check.
     *
     * @param usage Usage event being processed
     */
    private inner class ReportIfInvalidUsageData(private val usage: UsageRequest) :
        Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Only HTTP errors whose code passes the check drop the usage. Network and other
            // errors leave it stored, to be retried on the next switch to connected.
            if (t is HttpException && t.code().isClientError()) {
                dao.deleteUsage(usage)
            }
        }
    }

    /**
     * Posts usage to third party api
     */
    private inner class PostUsage :
        Function<ThirdPartyDataUsageBody, CompletableSource> {
        override fun apply(t: ThirdPartyDataUsageBody): CompletableSource {
            return api.reportUsage(t)
        }

    }

    /**
     * Builds the log message for a usage that failed to publish
     */
    private class UsageErrorMessage(private val usage: UsageRequest) :
        Function0<String> {
        override fun invoke(): String {
            return "Error publishing tpd usage: $usage"
        }
    }

    /**
     * Runs the buildBody function as a callable
     */
    private class UsageBodyCallable(private val usage: UsageRequest) :
        Callable<ThirdPartyDataUsageBody> {
        override fun call(): ThirdPartyDataUsageBody {
            return UsageBodyFactory.buildBody(usage)
        }

    }

    /**
     * Transform that calls methods depending on connectivity status
     *
     * @param connectedTransform Function to be called if a connection has been established
     * @see ThirdPartyUsagePublisher.publishStoredUsages
     */
    private class ConnectivityTransform(private val connectedTransform: () -> Completable) :
        Function<Boolean, Completable> {
        override fun apply(connected: Boolean) = when (connected) {
            // While disconnected, stored usages are neither read nor posted.
            false -> Completable.complete()
            true -> connectedTransform()
        }

    }

    /**
     * Holds the usage body creation functions
     */
    companion object UsageBodyFactory {
        /**
         * Build the body for publishing
         *
         * @param usage to post
         * @return body of the Usage request
         */
        private fun buildBody(usage: UsageRequest) =
            ThirdPartyDataUsageBody(usage.userId, usage.time,
                usage.tpdSegments as Map<String, Map<String, List<String>>>)
    }
}
