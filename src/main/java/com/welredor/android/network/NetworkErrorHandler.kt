package com.welredor.android.network

import io.reactivex.CompletableTransformer
import io.reactivex.SingleTransformer

/**
 * What the SDK's requests share when they fail.
 */
interface NetworkErrorHandler {
    /**
     * Reports a failed request with the given message; the error goes on.
     */
    fun <T> reportErrors(message: () -> String): SingleTransformer<T, T>

    /**
     * The same for a request that answers with no body.
     */
    fun reportCompletableErrors(message: () -> String): CompletableTransformer

    /**
     * Retries a request that failed for want of network once the device is connected again.
     */
    fun <T> retryWhenConnected(): SingleTransformer<T, T>
}
