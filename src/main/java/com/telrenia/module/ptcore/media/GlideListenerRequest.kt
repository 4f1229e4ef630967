/*
 * Turns Glide's request listener callbacks into a result that can be read through callbacks, by
 * blocking, or by suspending. When Glide calls onResourceReady or onLoadFailed, the outcome is
 * stored and threads waiting on the lock's condition are woken. get() blocks until one of these
 * calls arrives, and getAsync() does the same wait on the IO dispatcher.
 */
package com.telrenia.module.ptcore.media

import com.bumptech.glide.load.DataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.engine.GlideException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class GlideListenerRequest<T : Any>: IRequest<T>, RequestListener<T> {

    private val lock = ReentrantLock()
    private val condition = lock.newCondition()

    private var result: T? = null
    private var loadException: Exception? = null

    private var listener: ((result: T) -> Unit)? = null
    private var errorListener: ((exception: Exception) -> Unit)? = null

    override fun get(listener: (result: T) -> Unit, errorListener: ((exception: Exception) -> Unit)?) {
        this.listener = listener
        this.errorListener = errorListener
        // A stored outcome is replayed at once, so callbacks registered after the load finished
        // still fire. Only the latest registered pair receives later callbacks.
        this.result?.let(listener)
        this.loadException?.let { errorListener?.invoke(it) }
    }

    override fun get(): T {
        // Skips the lock once a result is already stored.
        if (result != null) return result!!
        lock.withLock {
            // Only wait while the load has neither succeeded nor failed
            if (result == null && loadException == null) condition.await()
            // If the failure callback stored a null exception, the woken thread finds neither
            // value and throws the generic failure.
            if (result != null) return result!!
            else loadException?.let { e -> throw RuntimeException("PTImage loading failed", e) }
                ?: throw RuntimeException("Failed to load PTImage!")
        }
    }

    override suspend fun getAsync(): T {
        return withContext(Dispatchers.IO) {
            get()
        }
    }

    // Listener Methods

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean {
        // The exception is stored before signalling, so a woken get() can rethrow it.
        loadException = e
        lock.withLock { condition.signalAll() }
        e?.let { errorListener?.invoke(e) }
        // Returning false lets Glide go on to notify the target, as it would with no listener.
        return false
    }

    override fun onResourceReady(resource: T, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        listener?.invoke(resource)
        result = resource
        lock.withLock { condition.signalAll() }
        return false
    }
}
