package net.pelvevik.androidcolocator.thirdparty

import io.reactivex.Observable

/**
 * Third-party segments for a set of aliases, each result tagged with where it came from.
 */
interface ThirdPartyDataSource {
    fun fetchData(aliases: Map<String, String>): Observable<Pair<Map<String, List<String>>, FetchSource>>

    enum class FetchSource {
        API,
        CACHE
    }
}
