package com.welredor.android.network

import com.squareup.moshi.JsonAdapter
import com.welredor.android.common.Logger
import com.welredor.android.common.model.RequestError
import io.reactivex.Flowable
import io.reactivex.CompletableTransformer
import io.reactivex.SingleTransformer
import java.io.IOException
import java.util.concurrent.TimeUnit
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger
import retrofit2.HttpException

/**
 * Network failures are only logged; server answers are logged with their error body and reported.
 * A retry waits for connectivity and then retryBaseTimeInMs, doubled on each further failure.
 */
class NetworkErrorHandlerImpl(
    private val connectivityProvider: NetworkConnectivityProvider,
    private val requestErrorAdapter: JsonAdapter<RequestError>,
    private val logger: Logger,
    private val errorLogger: ErrorLogger,
    private val retryBaseTimeInMs: Long
) : NetworkErrorHandler {

    override fun <T> reportErrors(message: () -> String): SingleTransformer<T, T> = SingleTransformer { upstream ->
        upstream.doOnError { error -> report(message, error) }
    }

    override fun reportCompletableErrors(message: () -> String): CompletableTransformer = CompletableTransformer { upstream ->
        upstream.doOnError { error -> report(message, error) }
    }

    private fun report(message: () -> String, error: Throwable) {
        when (error) {
            is IOException -> logger.error(message(), error)
            is HttpException -> {
                val body = try {
                    error.response()?.errorBody()?.string()?.let { requestErrorAdapter.fromJson(it) }
                } catch (e: Exception) {
                    null
                }
                logger.error("${message()} (${error.code()}): ${body?.message}", error)
                errorLogger.reportError(message(), error)
            }
            else -> errorLogger.reportError(message(), error)
        }
    }

    override fun <T> retryWhenConnected(): SingleTransformer<T, T> = SingleTransformer { upstream ->
        upstream.retryWhen { errors ->
            errors.zipWith(Flowable.range(0, Int.MAX_VALUE), { error: Throwable, attempt: Int -> Pair(error, attempt) })
                .flatMap { (error, attempt) ->
                    if (error is IOException) {
                        connectivityProvider.networkStatus()
                            .filter { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                            .firstElement()
                            .toFlowable()
                            .delay(retryBaseTimeInMs shl minOf(attempt, 10), TimeUnit.MILLISECONDS)
                    } else {
                        Flowable.error<Any>(error)
                    }
                }
        }
    }
}
