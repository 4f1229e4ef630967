package net.pelvevik.androidcolocator.errorreporting

/**
 * Takes the SDK's errors so that they can be reported.
 */
interface ErrorLogger {
    fun reportError(message: String, throwable: Throwable? = null)
}
