package com.welredor.android.common

/**
 * The SDK's debug log. Info and error lines go through log unless an implementation splits them.
 */
interface Logger {
    fun log(message: String)

    fun info(message: String) = log(message)

    fun error(message: String, throwable: Throwable? = null) =
        log(if (throwable == null) message else "$message: $throwable")
}
