package com.welredor.android.common

import android.util.Log

/**
 * Logs to logcat. Messages show from the INFO level (developer mode), errors always.
 */
class LoggerImpl : Logger {
    @Volatile
    private var logLevel = Log.WARN

    fun setLogLevel(level: Int) {
        logLevel = level
    }

    override fun log(message: String) {
        if (logLevel <= Log.INFO) Log.i(TAG, message)
    }

    override fun error(message: String, throwable: Throwable?) {
        Log.e(TAG, message, throwable)
    }

    companion object {
        private const val TAG = "Welredor"
    }
}
