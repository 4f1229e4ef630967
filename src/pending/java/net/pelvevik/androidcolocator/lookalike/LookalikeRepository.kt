package net.pelvevik.androidcolocator.lookalike

import com.welredor.android.common.c
import com.welredor.android.common.h
import com.welredor.android.lookalike.api.LookalikeDataApi
import com.welredor.android.lookalike.api.model.LookalikeData
import com.welredor.android.network.b
import net.pelvevik.androidcolocator.collections.CollectionUtils
import net.pelvevik.androidcolocator.eventsync.SegmentSource
import net.pelvevik.androidcolocator.reactive.Observable
import net.pelvevik.androidcolocator.reactive.Single
import net.pelvevik.androidcolocator.hd.Schedulers
import retrofit2.HttpException
import java.util.concurrent.Callable

/**
 * Shares one stream. It starts from the network, falling back to cache and then to DEFAULT_VALUE,
 * and refetches whenever segments change.
 */
class LookalikeRepository(
    private val accountId: String,
    private val api: LookalikeDataApi,
    segmentSource: SegmentSource,
    private val cache: h<LookalikeData>,
    private val networkWatcher: b) : LookalikeProvider {

    private val observable = getLookalikesWithFallback()
        .E()
        .flatMap { defaultValue ->
            val source = if (defaultValue === DEFAULT_VALUE) {
                segmentSource.observe()
            } else {
                segmentSource.observe().skip(1)
            }

            source.switchMapSingle {
                getFromNetworkWithRetry()
                    .u { error ->
                        if (error is HttpException && c.a(error.code())) {
                            Single.r(defaultValue)
                        } else {
                            Single.k(error)
                        }
                    }}
                .startWith(defaultValue)
        }
        .distinctUntilChanged()
        .subscribeOn(Schedulers.c())
        .replay(1)
        .autoConnect()

    override fun observeLookalikeData(): Observable<LookalikeData> = observable

    private fun getFromCache(): Single<LookalikeData> =
        Single.fromCallable(
            Callable {
                // A missing entry yields the exact DEFAULT_VALUE instance that the identity check
                // looks for.
                cache.get(CACHE_KEY) ?: DEFAULT_VALUE
            }
        )

    private fun getLookalikesWithFallback(): Single<LookalikeData> =
        getLookalikesAndPersist()
            .u {
                getFromCache()
            }

    private fun getFromNetworkWithRetry(): Single<LookalikeData> {
        return getLookalikesAndPersist().e(networkWatcher.retryWhenConnected())
    }

    /**
     * Deferred, so each subscription makes a new API call. Every successful result overwrites the
     * cached entry.
     */
    private fun getLookalikesAndPersist(): Single<LookalikeData> {
        return Single
            .defer(
                Callable {
                    api.getLookalikes(accountId)
                }
            )
            .e(networkWatcher.b { "Error fetching lookalike data" })
            .j { data: LookalikeData ->
                cache.b(CACHE_KEY, data)
            }
    }

    companion object {

        private const val CACHE_KEY = "lookalikeData"

        /**
         * Only this instance counts as the default. An equal empty value built elsewhere does not.
         */
        private val DEFAULT_VALUE = LookalikeData(CollectionUtils.empty())
    }
}
