/*
 * Holds the current user id. It loads the id from storage when constructed, or generates and saves
 * a new one, and it streams the id to observers.
 */
package net.pelvevik.androidcolocator.alias

import arrow.core.toOption
import com.welredor.android.common.Logger
import com.welredor.android.common.Repository
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class UserIdProvider(
    private val storage: Repository,
    private val logger: Logger,
    private val idGenerator: Function0<String>
) : UserIdSource {

    /**
     * BehaviorSubject replays the latest id to each new subscriber, so observers receive the
     * current id as soon as they subscribe.
     */
    private val userIdSubject = BehaviorSubject.create<String>()
    lateinit var userId: String
        private set

    init {
        storage[USER_ID].toOption()
            .fold({
                logger.log("USER: not found, generating")
                generateUserId()
            }, { userId ->
                this.userId = userId
                userIdSubject.onNext(userId)
            })
    }

    override fun updateUserId(newUserId: String) {
        logger.log("USER: update to: $newUserId")
        // Storage is written first, then the field, then the stream, so the id is persisted before
        // any observer sees it.
        storage[USER_ID] = newUserId
        userId = newUserId
        userIdSubject.onNext(userId)
    }

    override fun observeUserId(): Observable<String> {
        return userIdSubject.distinctUntilChanged()
    }

    fun generateUserId() {
        logger.log("USER: new user")
        updateUserId(idGenerator())
    }

    companion object {
        private const val USER_ID = "userId"
    }
}
