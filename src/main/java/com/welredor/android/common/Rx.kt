package com.welredor.android.common

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import com.squareup.moshi.JsonAdapter
import com.welredor.android.common.model.RequestError
import retrofit2.HttpException

/**
 * Logs the message for each item that goes by, e.g. "Attempting to publish events".
 */
fun <T> Flowable<T>.logOnNext(logger: Logger, message: String): Flowable<T> =
    doOnNext { logger.log(message) }

/**
 * Logs a failure of the work named by message, e.g. "Error fetching script"; the error goes on.
 */
fun <T> Single<T>.logOnError(logger: Logger, message: String): Single<T> =
    doOnError { logger.error("Error $message", it) }

/**
 * Calls action with each item and how many came before it in this subscription.
 */
fun <T> Observable<T>.doOnNextIndexed(action: (T, Int) -> Unit): Observable<T> =
    Observable.defer {
        var count = 0
        doOnNext { action(it, count++) }
    }

/**
 * Pairs each item with the one before it; the first item is paired with itself.
 */
fun <T> Observable<T>.pairwise(): Observable<Pair<T, T>> =
    scan(emptyList<T>()) { last, item -> listOf(last.lastOrNull() ?: item, item) }
        .filter { it.isNotEmpty() }
        .map { Pair(it[0], it[1]) }

/** 2xx: the server took the request. */
fun Int.isSuccessful(): Boolean = this in 200..299

/** 4xx: sending the same request again cannot succeed. */
fun Int.isClientError(): Boolean = this in 400..499

/**
 * An HTTP error whose body holds the server's RequestError is wrapped with that error's code and
 * message; any other error is returned as it is.
 */
fun Throwable.withRequestError(errorAdapter: JsonAdapter<RequestError>): Throwable {
    if (this !is HttpException) return this
    val error = try {
        response()?.errorBody()?.string()?.let { errorAdapter.fromJson(it) }
    } catch (e: Exception) {
        null
    } ?: return this
    return Exception("HTTP ${code()}: ${error.code} ${error.message}", this)
}
