/*
 * Keeps one pair of userId and latest fetched event time under a single storage key, so setting a
 * time for one user replaces any other user's time. Reads return the time only when the stored
 * userId matches the caller's.
 */
package net.pelvevik.androidcolocator.eventsync

import arrow.core.Option
import com.welredor.android.common.RepositoryAdapter
import java.util.Date

/**
 * Stores the latest fetched event time together with the userId it belongs to.
 */
internal class LatestEventTimeStore(
    private val storage: RepositoryAdapter<Pair<String, Date>>
) : FetchTimeStore {

    /**
     * A stored pair ("a", t) read with userId "b" is filtered out and gives null.
     */
    override fun getLatestEventTime(userId: String): Date? = Option.fromNullable(
        storage.get("userIdToLatestFetchedEventTime")
    ).filter { UserIdMatcher(userId).matchesUserId(it) }
        .map { DateSelector.select(it) }
        .orNull()

    override fun setLatestEventTime(userId: String, eventTime: Date?) {
        // A null time is passed to storage as null rather than as a pair.
        storage.store(
            "userIdToLatestFetchedEventTime",
            if (eventTime == null) null else Pair(userId, eventTime)
        )
    }

    private class UserIdMatcher(private val userId: String) {
        fun matchesUserId(t: Pair<String, Date>): Boolean = t.first == userId
    }

    private object DateSelector {
        fun select(t: Pair<String, Date>): Date = t.second
    }
}
