package net.pelvevik.androidcolocator.errorreporting

import android.database.sqlite.SQLiteBlobTooBigException
import com.welredor.android.errorreporting.api.ErrorApi
import com.welredor.android.errorreporting.api.model.ReportErrorBody
import io.reactivex.Completable
import io.reactivex.Observable
import net.pelvevik.androidcolocator.database.ErrorDao
import net.pelvevik.androidcolocator.model.ErrorReport
import retrofit2.HttpException

/**
 * Publishes stored error reports while the device has connectivity, marking each one published
 * once it has been delivered.
 */
class ErrorPublisher(
    private val errorApi: ErrorApi,
    private val dao: ErrorDao,
    private val connectivityProvider: com.welredor.android.network.a,
    private val scheduler: com.welredor.android.network.b,
    private val logger: com.welredor.android.common.a
) {

    fun publishWhenConnected(): Completable = connectivityProvider.a()
        .map(IsConnectedMapper)
        .distinctUntilChanged()
        .switchMapCompletable {
            when (it) {
                false -> Completable.complete()
                true -> buildPublishPipeline()
            }
        }

    private fun buildPublishPipeline(): Completable = com.welredor.android.common.d.b(
        dao.unpublishedErrors()
            .doOnError {
                // A blob too big to read leaves the stored errors unreadable, so they are cleared
                // before the fallback ends the stream quietly.
                if (it is SQLiteBlobTooBigException) dao.clearErrors()
            }
            .onErrorResumeNext(UnpublishedErrorsFallback)
            .filter(NonEmptyListFilter),
        logger,
        "Attempting to publish errors"
    )
        .flatMapCompletable { errors ->
            Observable.fromIterable(errors)
                .flatMapCompletable(this::sendErrorOf)
        }

    private fun sendErrorOf(error: ErrorReport): Completable {
        return errorApi
            .reportError(error.toReportBody())
            .toSingleDefault(true)
            .e(scheduler.c())
            .q()
            .k {
                // HTTP errors whose code passes this check are marked published, so they are not
                // retried forever; all other failures leave the report for a later pass.
                if (it is HttpException && com.welredor.android.common.c.a(it.code())) {
                    dao.markPublished(error.id)
                }
            }
            .i { dao.markPublished(error.id) }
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
