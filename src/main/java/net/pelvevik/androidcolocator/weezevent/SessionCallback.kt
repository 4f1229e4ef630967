package net.pelvevik.androidcolocator.weezevent

/**
 * Result of a session step (token swap, session refresh): an error code of
 * [Weezevent.ErrorCode], or success.
 */
interface SessionCallback {
    fun onFailure(errorCode: Int)

    fun onSuccess()
}
