/*
 * Wraps a Glide FutureTarget as an IRequest, offering the same result in three ways. The callback
 * form blocks on target.get inside a GlobalScope coroutine, then hands the resource or any
 * exception to the callbacks on the main dispatcher. The blocking get calls the future directly,
 * and getAsync makes the same blocking call on the IO dispatcher.
 */
package com.telrenia.module.fancammodule.support

import com.bumptech.glide.request.FutureTarget
import com.telrenia.module.ptcore.media.IRequest
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GlideViewTargetRequest<T>(private val target: FutureTarget<T>): IRequest<T> {

    override fun get(loadCallback: (image: T) -> Unit, errorCallback: ((e: Exception) -> Unit)?) {

        GlobalScope.launch {

            // Blocking get on a background coroutine; an exception thrown here is passed to
            // errorCallback.
            val resource: T = try {
                target.get()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { errorCallback?.let { it(e) } }
                return@launch
            }

            withContext(Dispatchers.Main){

                // Failures raised by loadCallback itself are also routed to errorCallback.
                try{
                    loadCallback(resource)
                }catch (e: Exception){
                    errorCallback?.let { it(e) }
                }
            }

        }

    }

    /**
     * Blocks the calling thread until Glide completes the future, and surfaces interruption or
     * load failure as the declared exceptions.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    override fun get(): T {
        return target.get()
    }

    override suspend fun getAsync(): T {
        return withContext(Dispatchers.IO){ target.get() }
    }
}
