package com.welredor.android.common

/**
 * The SDK's debug log.
 */
interface Logger {
    fun log(message: String)
}
