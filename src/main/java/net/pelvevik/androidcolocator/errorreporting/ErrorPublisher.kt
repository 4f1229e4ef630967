/*
 * Uploads stored error reports whenever the device has network. publishWhenConnected reduces
 * connectivity updates to a deduplicated boolean, and each switch to connected starts a pipeline
 * that reads unpublished errors, skips empty lists and sends each report on its own. Because of
 * switchMapCompletable, going offline disposes a pipeline that is still running. A report is
 * marked published after a successful send or a client-error HTTP response. Any other failure is
 * swallowed, so that row stays unpublished for the next connection.
 */
package net.pelvevik.androidcolocator.errorreporting

import android.database.sqlite.SQLiteBlobTooBigException
import com.welredor.android.errorreporting.api.ErrorApi
import com.welredor.android.errorreporting.api.model.ReportErrorBody
import io.reactivex.Completable
import io.reactivex.Observable
import net.pelvevik.androidcolocator.database.ErrorDao
import net.pelvevik.androidcolocator.model.ErrorReport
import com.welredor.android.common.Logger
import com.welredor.android.common.isClientError
import com.welredor.android.common.logOnNext
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkErrorHandler
import retrofit2.HttpException

class ErrorPublisher(
    private val errorApi: ErrorApi,
    private val dao: ErrorDao,
    private val connectivityProvider: NetworkConnectivityProvider,
    private val scheduler: NetworkErrorHandler,
    private val logger: Logger
) {

    fun publishWhenConnected(): Completable = connectivityProvider.networkStatus()
        .map(IsConnectedMapper)
        .distinctUntilChanged()
        .switchMapCompletable {
            when (it) {
                // Disconnected completes at once; switchMapCompletable has already disposed any
                // publish still in flight.
                false -> Completable.complete()
                true -> buildPublishPipeline()
            }
        }

    private fun buildPublishPipeline(): Completable =
        dao.unpublishedErrors()
            .doOnError {
                // On a read failure from an oversized row, clearErrors is called before the
                // fallback turns that error into an empty stream; any other read error still fails
                // the pipeline.
                if (it is SQLiteBlobTooBigException) dao.clearErrors()
            }
            .onErrorResumeNext(UnpublishedErrorsFallback)
            .filter(NonEmptyListFilter)
            .logOnNext(logger, "Attempting to publish errors")
            .flatMapCompletable { errors ->
                Observable.fromIterable(errors)
                    .flatMapCompletable(this::sendErrorOf)
            }

    private fun sendErrorOf(error: ErrorReport): Completable {
        return errorApi
            .reportError(error.toReportBody())
            .toSingleDefault(true)
            .compose(scheduler.retryWhenConnected())
            .ignoreElement()
            .doOnError {
                // Resending the same body after a client-error status would fail again, so the
                // report is marked published to stop retries.
                if (it is HttpException && it.code().isClientError()) {
                    dao.markPublished(error.id)
                }
            }
            .doOnComplete { dao.markPublished(error.id) }
            .onErrorComplete()
    }

    private fun ErrorReport.toReportBody() = ReportErrorBody(
            userId,
            stackTrace,
            platform,
            userAgent,
            sdkInfo,
            script,
            appInfo,
            message
    )
}
