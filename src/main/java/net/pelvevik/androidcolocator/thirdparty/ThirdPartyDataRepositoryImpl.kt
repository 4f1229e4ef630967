/*
 * Fetches third-party data for a map of aliases as a stream that first emits one result from the
 * API, or from the cache if the API call fails. After that first result, it emits a new result
 * each time the ticker reports a user ID, skipping the ticker's first report. Each successful API
 * result is stored under the single cache key "thirdPartyData", paired with the aliases that
 * produced it. A cache read returns that data only when the stored aliases equal the requested
 * ones. Every result is tagged with its FetchSource.
 */
package net.pelvevik.androidcolocator.thirdparty

import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import com.welredor.android.thirdparty.api.model.ThirdPartyDataBody
import net.pelvevik.androidcolocator.eventsync.SegmentSource
import net.pelvevik.androidcolocator.eventsync.UserIdAndSessionId
import com.welredor.android.common.RepositoryAdapter
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import net.pelvevik.androidcolocator.thirdparty.ThirdPartyDataSource.FetchSource
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class ThirdPartyDataRepositoryImpl(
    private val api: ThirdPartyDataApi,
    private val ticker: SegmentSource,
    private val cache: RepositoryAdapter<Pair<Map<String, String>, Map<String, List<String>>>>,
    private val schedulers: NetworkErrorHandler) : ThirdPartyDataSource {
/**
 * Gets third party data for the aliases, persisting result in cache
 */
private fun getDataAndPersist(
    aliases: Map<String, String>): Single<Pair<Map<String, List<String>>, FetchSource>> {
    // Empty aliases make no API call and write nothing to the cache, yet the empty map is tagged
    // CACHE.
    return if (aliases.isEmpty()) {
        Single.just(Pair(emptyMap<String, List<String>>(), FetchSource.CACHE))
    }
    else {
        // Deferring means getData runs on each subscription, so a retry or resubscribe issues a
        // new request instead of reusing one built at assembly.
        Single.defer(Callable {
            api.getData(ThirdPartyDataBody(aliases))
        }).doOnSuccess(Consumer { cache.store("thirdPartyData", Pair(aliases, it)) })
            .map(ApiDataMapper)
    }
}

/**
 * Attempts to get stored third party data for the aliases. If nothing is stored for these aliases, an empty map is returned.
 */
private fun getFromCache(aliases: Map<String, String>):
    Single<Pair<Map<String, List<String>>, FetchSource>> {

    // Stored aliases must equal the request exactly, so a stored {a=1} does not serve a request
    // for {a=1, b=2}. That miss yields an empty map tagged CACHE rather than an error.
    val singleGet : Single<Map<String, List<String>>> =
        Single.fromCallable(Callable {
            // toOption turns a null cache entry into None, which falls through to
            // EmptyCacheSupplier.
            cache.get("thirdPartyData").toOption()
                .filter { it.first == aliases }
                .map(CacheEntryExtractor)
                .getOrElse(EmptyCacheSupplier)
    })
        return singleGet.map(CacheDataMapper)
}

private fun getDataWithCacheFallback(aliases: Map<String, String>):
    Single<Pair<Map<String, List<String>>, FetchSource>> {
    // The initial fetch is not composed with retryWhenConnected, so any error falls straight back
    // to the cache.
    return getDataAndPersist(aliases)
        .onErrorResumeNext(Function<Throwable, Single<Pair<Map<String, List<String>>, FetchSource>>> {
            getFromCache(aliases)
        })
}

private fun getDataAndPersistOnScheduler(aliases: Map<String, String>)
        : Single<Pair<Map<String, List<String>>, FetchSource>> {
    // This differs from getDataWithCacheFallback only by composing retryWhenConnected before the
    // cache fallback. It is used for the ticker-driven refreshes.
    return getDataAndPersist(aliases).compose(schedulers.retryWhenConnected())
        .onErrorResumeNext(Function<Throwable, Single<Pair<Map<String, List<String>>, FetchSource>>> {
            getFromCache(aliases)
        })
}

/**
 * concatWith subscribes to the refresh stream only after the first result completes, and then
 * waits a further 100 ms. The whole chain is subscribed on the IO scheduler.
 */
override fun fetchData(aliases: Map<String, String>): Observable<Pair<Map<String, List<String>>,
        FetchSource>> {
    return Single.defer(Callable {
        getDataWithCacheFallback(aliases)
    })
        .toObservable()
        .concatWith(Single.timer(100L, TimeUnit.MILLISECONDS).flatMapObservable(RefreshTickMapper(this,
                aliases)))
        .subscribeOn(Schedulers.io())
}


internal object ApiDataMapper:
    Function<Map<String, List<String>>, Pair<Map<String, List<String>>, FetchSource>> {
    override fun apply(t: Map<String, List<String>>): Pair<Map<String, List<String>>, FetchSource> {
        return Pair(t, FetchSource.API)
    }
}

internal object CacheDataMapper :
    Function<Map<String, List<String>>, Pair<Map<String, List<String>>, FetchSource>> {
    override fun apply(t: Map<String, List<String>>): Pair<Map<String, List<String>>, FetchSource> {
        return Pair(t, FetchSource.CACHE)
    }
}

private object CacheEntryExtractor : Function1<Pair<Map<String, String>, Map<String, List<String>>>, Map<String, List<String>>> {
    override fun invoke(p1: Pair<Map<String, String>, Map<String, List<String>>>): Map<String,
            List<String>> {
        return p1.second
    }
}

private object EmptyCacheSupplier : Function0<Map<String, List<String>>> {
    override fun invoke(): Map<String, List<String>> {
        return emptyMap()
    }
}

private class RefreshTickMapper(
    private val repository: ThirdPartyDataRepositoryImpl,
    private val aliases: Map<String, String>
) :
    Function<Long, Observable<Pair<Map<String, List<String>>, FetchSource>>> {

    override fun apply(t: Long): Observable<Pair<Map<String,
            List<String>>, FetchSource>> {
        // skip(1) drops the ticker's first emission, and each later one triggers a refetch.
        // switchMapSingle disposes of an unfinished refetch when a newer emission arrives, so only
        // the latest one can emit.
        return repository.ticker.getUserIdObservable()
            .skip(1)
            .switchMapSingle(RefreshFetchMapper(repository, aliases))
    }

    private class RefreshFetchMapper(
        private val repository: ThirdPartyDataRepositoryImpl,
        private val aliases: Map<String, String>
    ) :
        Function<UserIdAndSessionId, Single<Pair<Map<String, List<String>>, FetchSource>>> {

        override fun apply(
            t: UserIdAndSessionId
        ): Single<Pair<Map<String, List<String>>, FetchSource>> {
            // This nested class can call the repository's private method because it is declared
            // inside ThirdPartyDataRepositoryImpl.
            return repository.getDataAndPersistOnScheduler(aliases)
        }
    }
}
}
