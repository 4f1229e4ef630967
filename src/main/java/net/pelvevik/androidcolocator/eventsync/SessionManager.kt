/*
 * Keeps one session id per user in persistent storage and publishes the current user id with its
 * session id. The id is renewed when the user id changes after the first one, when the stored last
 * activity plus the configured timeout has already passed, or when a timer fires because no
 * activity came within the timeout. onActivity stamps and saves the activity time and pushes into
 * activitySubject, which rebuilds the timer chain from the new time. The resulting stream is
 * shared, and the latest pair is replayed to new subscribers.
 */
package net.pelvevik.androidcolocator.eventsync

import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.Logger
import com.welredor.android.common.Repository
import com.welredor.android.common.doOnNextIndexed
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import net.pelvevik.androidcolocator.alias.UserIdSource
import net.pelvevik.androidcolocator.config.ConfigProvider
import java.util.concurrent.TimeUnit

class SessionManager(
    private val sharedPreferences: Repository,
    userIdSource: UserIdSource,
    private val configProvider: ConfigProvider,
    private val logger: Logger,
    private val sessionIdGenerator: () -> String,
    private val clock: () -> Long
) : SegmentSource, UserIdProvider {

    private val activitySubject = PublishSubject.create<Any>()

    @Synchronized
    override fun onActivity() {
        // Activity is ignored until a session id exists, whether loaded from storage or generated;
        // with an empty id nothing is stamped or restarted.
        if (sessionId.isNotEmpty()) {
            lastActivityTimestamp = clock()
            sharedPreferences["lastActivityTimestamp"] = lastActivityTimestamp.toString()
            // The value is unused; the emission only makes the downstream switchMaps recompute the
            // remaining time, cancelling the running interval.
            activitySubject.onNext(true)
        }
    }

    private var lastActivityTimestamp: Long = sharedPreferences
        .get("lastActivityTimestamp")
        .toOption()
        .map { it.toLong() }
        .getOrElse { 0L }

    private var sessionId: String = sharedPreferences
        .get("sessionId")
        .toOption()
        .getOrElse { "" }

    private val userIdObservable: Observable<UserIdAndSessionId> =
        userIdSource.observeUserId()
            .doOnNextIndexed { _: String, count: Int ->
                // a changed user id starts a new session
                if (count > 0) {
                    logger.log("SESSION: Refresh session id - user change")
                    updateSession()
                }
            }
            .switchMap { userId ->
                activitySubject
                    .startWith(true)
                    .map {
                        // Reads the field at emission time, so each activity carries the timestamp
                        // just written by onActivity.
                        Pair(userId, lastActivityTimestamp)
                    }
            }
            .switchMap { (initialUserId, lastActivityTimestamp) ->
                configProvider.configuration()
                    .map { config -> config.sessionTimeoutSeconds * 1000L }
                    .distinctUntilChanged()
                    .map { timeoutMillis ->
                        Triple(initialUserId, lastActivityTimestamp, timeoutMillis)
                    }
            }
            .switchMap { (initialUserId, lastActivityTimestamp, timeoutMillis) ->
                val initialTimeoutMillis = (lastActivityTimestamp + timeoutMillis) - clock()
                // Example: last activity 1000, timeout 30 s gives 30000 ms; at clock 21000 the
                // first refresh comes after 10000 ms, and at clock 40000 the value is -9000, so
                // the session is renewed now and the first tick is a full 30000 ms later.
                val positiveInitialTimeoutMillis =
                    if (initialTimeoutMillis <= 0) {
                        logger.log("SESSION: Refresh session id - expired")
                        updateSession()
                        timeoutMillis
                    } else {
                        initialTimeoutMillis
                    }
                // The first tick comes after the remaining time, then one tick every full timeout
                // while no activity or config change arrives.
                Observable
                    .interval(positiveInitialTimeoutMillis, timeoutMillis, TimeUnit.MILLISECONDS)
                    .map {
                        logger.log("SESSION: Refresh session id - activity timeout")
                        updateSession()
                    }
                    .startWith(sessionId)
                    .map {
                        // Reads the sessionId field, so each tick emits the id that updateSession
                        // just made. The later distinctUntilChanged drops pairs that are
                        // unchanged, such as those caused by plain activity.
                        UserIdAndSessionId(initialUserId, sessionId)
                    }
            }
            .distinctUntilChanged()
            .replay(1)
            .autoConnect()


    /**
     * Both values are saved so that a new instance resumes the same session and timing.
     */
    private fun updateSession(): String {
        lastActivityTimestamp = clock()
        sessionId = sessionIdGenerator()
        sharedPreferences["lastActivityTimestamp"] = lastActivityTimestamp.toString()
        sharedPreferences["sessionId"] = sessionId
        logger.log("SESSION: session id is: $sessionId")
        return sessionId
    }

    override fun getUserIdObservable(): Observable<UserIdAndSessionId> {
        return userIdObservable
    }
}
