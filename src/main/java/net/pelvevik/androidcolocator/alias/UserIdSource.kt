package net.pelvevik.androidcolocator.alias

import io.reactivex.Observable

/**
 * The SDK's user id: observed by the trackers, replaced when the server identifies the user.
 */
interface UserIdSource {
    fun updateUserId(newUserId: String)

    fun observeUserId(): Observable<String>
}
