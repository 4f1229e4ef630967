/*
 * Exposes a result three ways: blocking get, success and error callbacks, or suspending getAsync.
 */
package com.telrenia.module.ptcore.media

import java.util.concurrent.ExecutionException

interface IRequest<out T> {
    @Throws(InterruptedException::class, ExecutionException::class)
    fun get(): T

    fun get(onSuccess: ((T) -> Unit), onError: ((Exception) -> Unit)? = null)
    suspend fun getAsync() : T
}
