package net.pelvevik.androidcolocator.eventsync

import net.pelvevik.androidcolocator.eventdb.EventDao
import net.pelvevik.androidcolocator.reactivex.Completable
import net.pelvevik.androidcolocator.schedulers.Schedulers
import net.pelvevik.androidcolocator.alias.UserIdSource

/**
 * This class is concerned with updating the userId of stored events when a new userId becomes available.
 */
internal class UserIdUpdater(
    private val userIdStorage: UserIdSource,
    private val eventDao: EventDao
) {

    /**
     * Calls user id storage to share user ids, updating past events with the new user id.
     */
    fun observeUserIds(): Completable =
        com.welredor.android.common.d.d(userIdStorage.userIdObservable)
            .map { it.first }
            .doOnNext { eventDao.updateUserId(it) }
            .subscribeOn(Schedulers.io())
            .ignoreElements()
}
