package com.telrenia.module.ptcore.media

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bumptech.glide.request.FutureTarget

internal class GlideViewTargetRequest<T>(private val futureTarget: FutureTarget<T>) : IRequest<T> {

    override fun get(): T {
        return futureTarget.get()
    }

    override fun get(listener: (result: T) -> Unit, errorListener: ((exception: Exception) -> Unit)?) {
        // futureTarget.get() blocks, so it runs in a background coroutine and only the listener runs
        // on the main thread.
        GlobalScope.launch {
            @Suppress("BlockingMethodInNonBlockingContext")
            val result = try {
                futureTarget.get()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { errorListener?.invoke(e) }
                return@launch
            }
            withContext(Dispatchers.Main) {
                // Exceptions thrown by the listener also reach errorListener, as does a failure
                // from futureTarget.get() above.
                try {
                    listener.invoke(result)
                } catch (e: Exception) {
                    errorListener?.invoke(e)
                }
            }
        }
    }

    override suspend fun getAsync(): T {
        return withContext(Dispatchers.IO) {
            futureTarget.get()
        }
    }
}
