package net.pelvevik.androidcolocator.config

import com.welredor.android.common.Logger
import com.welredor.android.common.RepositoryAdapter
import com.welredor.android.config.api.ConfigApi
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Maybe
import io.reactivex.Observable

/**
 * The stored configuration first, then the one fetched from the CDN, which is stored in turn. All
 * subscribers share one fetch.
 */
class ConfigProviderImpl(
    private val projectId: String,
    private val api: ConfigApi,
    private val cache: RepositoryAdapter<SdkConfiguration>,
    private val logger: Logger,
    private val networkErrorHandler: NetworkErrorHandler
) : ConfigProvider {

    private val configuration: Observable<SdkConfiguration> = Observable.concat(
        Maybe.fromCallable<SdkConfiguration> { cache.get(CACHE_KEY) }.toObservable(),
        api.getConfiguration(projectId)
            .compose(networkErrorHandler.reportErrors { "Error fetching configuration" })
            .compose(networkErrorHandler.retryWhenConnected())
            .doOnSuccess {
                logger.log("Fetched configuration: $it")
                cache.store(CACHE_KEY, it)
            }
            // A failed fetch leaves the stored configuration; the shared stream does not end in
            // the error.
            .toMaybe()
            .onErrorComplete()
            .toObservable()
    )
        .distinctUntilChanged()
        .replay(1)
        .autoConnect()

    override fun configuration(): Observable<SdkConfiguration> = configuration

    companion object {
        private const val CACHE_KEY = "sdkConfiguration"
    }
}
