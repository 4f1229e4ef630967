package net.pelvevik.androidcolocator.dao2

import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Date
import net.pelvevik.androidcolocator.eventmodel.CachedEvent

/**
 * Reads and writes the cached events; EventDaoImpl holds the SQL.
 */
abstract class EventDao {

    abstract fun deleteByUserId(userId: String?)

    abstract fun countEvents(): Flowable<Int>

    abstract fun countEventsSync(): Int

    abstract fun countUnpublishedEvents(): Flowable<Int>

    protected abstract fun deleteOldestEvents(count: Int): Int

    protected abstract fun countUnsentEvents(): Flowable<Int>

    /**
     * True while events wait for a user, i.e. have not been through the engine yet.
     */
    open fun hasUnprocessedEvents(): Flowable<Boolean> = countUnsentEvents().map { it > 0 }

    protected abstract fun insertEvents(vararg events: CachedEvent): List<Long>

    abstract fun getEventsForUser(userId: String?): Single<List<CachedEvent>>

    abstract fun updateWelredorId(id: Long, time: Date, welredorId: String?)

    abstract fun getEventsWithoutUser(): Single<List<CachedEvent>>

    abstract fun getUnpublishedEvents(): Single<List<CachedEvent>>

    abstract fun updateEvents(events: List<CachedEvent>): Int

    /**
     * Moves the events stored under one user id to another, when the user's id changes.
     */
    abstract fun updateUserId(oldUserId: String, newUserId: String)

    /**
     * Inserts the events, then drops the oldest rows beyond maxEvents. EventDaoImpl runs it in one
     * transaction.
     */
    open fun insertWithStrategy(maxEvents: Int, vararg events: CachedEvent): List<Long> {
        val ids = insertEvents(*events)
        val overflow = countEventsSync() - maxEvents
        if (overflow > 0) {
            deleteOldestEvents(overflow)
        }
        return ids
    }
}
