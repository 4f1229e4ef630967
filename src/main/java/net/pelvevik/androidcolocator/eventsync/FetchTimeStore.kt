package net.pelvevik.androidcolocator.eventsync

import java.util.Date

/**
 * The time of the latest event fetched for a user, so the next fetch asks only for newer ones.
 */
interface FetchTimeStore {
    fun getLatestEventTime(userId: String): Date?

    fun setLatestEventTime(userId: String, eventTime: Date?)
}
