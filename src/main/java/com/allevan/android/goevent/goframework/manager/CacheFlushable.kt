package com.allevan.android.goevent.goframework.manager

import android.content.Context

/**
 * A singleton whose cached state is dropped when the application resets.
 */
interface CacheFlushable {
    fun flush(context: Context)
}
