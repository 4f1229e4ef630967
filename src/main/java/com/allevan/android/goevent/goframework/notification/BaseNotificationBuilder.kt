package com.allevan.android.goevent.goframework.notification

import android.content.Context
import com.google.gson.GsonBuilder
import java.util.concurrent.Executors

/**
 * Builds one notification from what it was sent (the payload). buildSync works on the caller's
 * thread; buildAsync by default runs it on a worker thread.
 */
abstract class BaseNotificationBuilder<P>(val payload: P) {

    abstract fun buildSync(context: Context, listener: NotificationCallback)

    open fun buildAsync(context: Context, listener: NotificationCallback) {
        worker.execute { buildSync(context, listener) }
    }

    /** Notifications' dates come as "yyyy-MM-dd HH:mm:ss". */
    protected fun createGsonBuilder(): GsonBuilder = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")

    companion object {
        private val worker = Executors.newSingleThreadExecutor()
    }
}
