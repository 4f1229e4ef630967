package com.allevan.android.goevent.goframework.evidon

import android.content.Context
import android.util.Log

/**
 * Reports crashes and caught exceptions to the log. Crash reporting is an essential vendor, so no
 * consent is asked for it.
 */
class GOCrashTracker private constructor(private val context: Context) {
  private var started = false

  /**
   * Reports uncaught exceptions, then hands them on to the handler that was set before, so the
   * app still stops as it would have. Later calls do nothing.
   */
  @Synchronized
  fun start() {
    if (started) {
      return
    }
    started = true

    val previous = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
      Log.e(TAG, "Crash in ${context.packageName} on thread ${thread.name}", throwable)
      previous?.uncaughtException(thread, throwable)
    }
  }

  fun logException(throwable: Throwable) {
    Log.w(TAG, "Caught exception", throwable)
  }

  companion object {
    private const val TAG = "GOCrashTracker"

    @Volatile
    private var instance: GOCrashTracker? = null

    fun from(context: Context): GOCrashTracker =
      instance ?: synchronized(this) {
        instance ?: GOCrashTracker(context.applicationContext).also { instance = it }
      }
  }
}
