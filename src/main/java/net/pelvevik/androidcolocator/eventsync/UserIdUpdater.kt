package net.pelvevik.androidcolocator.eventsync

import com.welredor.android.common.pairwise
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import net.pelvevik.androidcolocator.alias.UserIdSource
import net.pelvevik.androidcolocator.dao2.EventDao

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
        userIdStorage.observeUserId()
            .pairwise()
            .doOnNext { (oldUserId, newUserId) -> eventDao.updateUserId(oldUserId, newUserId) }
            .subscribeOn(Schedulers.io())
            .ignoreElements()
}
