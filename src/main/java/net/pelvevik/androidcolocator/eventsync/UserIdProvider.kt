package net.pelvevik.androidcolocator.eventsync

/**
 * Told of the user's activity, which keeps the session alive.
 */
interface UserIdProvider {
    fun onActivity()
}
