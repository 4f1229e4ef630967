package net.pelvevik.androidcolocator.thirdparty

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Keeps the third-party segments of the user's aliases, by data provider.
 */
interface ThirdPartyDataProcessor {
    fun process(): Completable

    fun observeThirdPartyData(): Observable<Map<String, List<String>>>
}
