/*
 * Bridges Glide's listener callbacks to the IRequest interface, so that one image load can be
 * consumed through callbacks, a blocking call or a coroutine. Glide reports the outcome through
 * onResourceReady or onLoadFailed. Each stores the resource or exception, sets finished under the
 * lock and wakes every thread waiting on the ready condition. The callback form of get registers
 * handlers and replays any result already stored. The blocking get waits on the condition until
 * finished is set, and getAsync runs that wait on the IO dispatcher.
 */
package com.telrenia.module.fancammodule.support

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.telrenia.module.ptcore.media.IRequest
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GlideListenerRequest<T : Any>: IRequest<T>, RequestListener<T> {

    /**
     * Holds the resource from onResourceReady and stays null until a load succeeds.
     */
    private var value: T? = null
    private var loadCallback: ((T) -> Unit)? = null
    private var errorCallback: ((Exception) -> Unit?)? = null
    private var error: Exception? = null
    /**
     * Written only while holding the lock; the blocking get loops on it, so a spurious wakeup
     * simply waits again.
     */
    private var finished: Boolean = false

    private val lock: ReentrantLock = ReentrantLock()
    private val ready: Condition = lock.newCondition()

    /**
     * Asynchronous get image
     */
    override fun get(
        loadCallback: (image: T) -> Unit,
        errorCallback: ((e: Exception) -> Unit)?
    ) {
        this.loadCallback = loadCallback
        this.errorCallback = errorCallback
        // Replays a result that arrived before the callbacks were registered; if none has arrived
        // yet, the listener methods invoke the callbacks later.
        value?.let { loadCallback(it) }
        error?.let { e -> errorCallback?.let { it(e) } }
    }

    /**
     * Get awaiting for result
     */
    override fun get(): T {

        // Fast path: a resource that has already been delivered is returned without taking the
        // lock.
        if (value != null) {
            return value as T
        }

        lock.withLock {

            // Blocks until a listener has reported a result; a result reported earlier is
            // remembered, so no wait happens then.
            while (!finished) ready.await()

            if(value != null) return value as T

            if(error != null) throw RuntimeException("PTImage loading failed", error)

        }

        // Reached when the load finished without a resource and without an exception to wrap.
        throw RuntimeException("Failed to load PTImage!")

    }

    /**
     * Kotlin coroutine load
     */
    override suspend fun getAsync(): T {
        // The blocking wait runs on the IO dispatcher so the calling thread is not held.
        return withContext(Dispatchers.IO){ get() as T }
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<T>,
        isFirstResource: Boolean
    ): Boolean {

        // Stored before finished is set under the lock, so a woken get can see the exception.
        error = e

        lock.withLock { finished = true; ready.signalAll() }

        e?.let { errorCallback?.invoke(it) }

        // Returning false lets Glide continue its own failure handling on the target.
        return false

    }

    override fun onResourceReady(
        resource: T,
        model: Any,
        target: Target<T>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {

        loadCallback?.invoke(resource)
        value = resource

        lock.withLock { finished = true; ready.signalAll() }

        return false

    }

}
