/*
 * Serves lookalike data as one shared stream. On first subscription it fetches once from the API,
 * falling back to the cached copy or an empty default. After that it refetches whenever the
 * segment source emits a user id. Every successful fetch is written to the cache, and replay(1)
 * hands late subscribers the latest value.
 */
package net.pelvevik.androidcolocator.lookalike

import com.welredor.android.common.RepositoryAdapter
import com.welredor.android.common.isClientError
import com.welredor.android.lookalike.api.LookalikeDataApi
import com.welredor.android.lookalike.api.model.LookalikeData
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import net.pelvevik.androidcolocator.eventsync.SegmentSource
import retrofit2.HttpException
import java.util.concurrent.Callable

class LookalikeRepository(
    private val accountId: String,
    private val api: LookalikeDataApi,
    segmentSource: SegmentSource,
    private val cache: RepositoryAdapter<LookalikeData>,
    private val networkWatcher: NetworkErrorHandler) : LookalikeProvider {

    private val observable = getLookalikesWithFallback()
        .toObservable()
        .flatMap { defaultValue ->
            val source = if (defaultValue === DEFAULT_VALUE) {
                segmentSource.getUserIdObservable()
            } else {
                segmentSource.getUserIdObservable().skip(1)
            }

            // switchMapSingle drops an in-flight fetch when a newer user id arrives. The request
            // itself uses only accountId.
            source.switchMapSingle {
                getFromNetworkWithRetry()
                    .onErrorResumeNext { error: Throwable ->
                        if (error is HttpException && error.code().isClientError()) {
                            Single.just(defaultValue)
                        } else {
                            getFromCache()
                        }
                    }}
                .startWith(defaultValue)
        }
        .distinctUntilChanged()
        .subscribeOn(Schedulers.io())
        .replay(1)
        .autoConnect()

    override fun observeLookalikeData(): Observable<LookalikeData> = observable

    private fun getFromCache(): Single<LookalikeData> =
        Single.fromCallable(
            Callable {
                cache.get(CACHE_KEY) ?: DEFAULT_VALUE
            }
        )

    private fun getLookalikesWithFallback(): Single<LookalikeData> =
        getLookalikesAndPersist()
            .onErrorResumeNext { _: Throwable ->
                getFromCache()
            }

    private fun getFromNetworkWithRetry(): Single<LookalikeData> {
        return getLookalikesAndPersist().compose(networkWatcher.retryWhenConnected())
    }

    private fun getLookalikesAndPersist(): Single<LookalikeData> {
        return Single
            .defer(
                Callable {
                    api.getLookalikes(accountId)
                }
            )
            .compose(networkWatcher.reportErrors { "Error fetching lookalike data" })
            .doOnSuccess { data: LookalikeData ->
                cache.store(CACHE_KEY, data)
            }
    }

    companion object {

        private const val CACHE_KEY = "lookalikeData"

        private val DEFAULT_VALUE = LookalikeData(emptyList())
    }
}
