package com.welredor.android.engine

import com.welredor.android.common.Repository
import com.welredor.android.engine.api.ScriptApi
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Maybe
import io.reactivex.Observable
import net.pelvevik.androidcolocator.config.ConfigProvider

/**
 * The stored script first, then the one fetched from the CDN with each configuration, which is
 * stored in turn. A failed fetch keeps the script held.
 */
class ScriptProviderImpl(
    private val projectId: String,
    private val api: ScriptApi,
    private val repository: Repository,
    configProvider: ConfigProvider,
    private val networkErrorHandler: NetworkErrorHandler
) : ScriptProvider {

    private val script: Observable<String> = Observable.concat(
        Maybe.fromCallable<String> { repository[SCRIPT_KEY] }.toObservable(),
        configProvider.configuration().switchMapMaybe { fetchScript().toMaybe().onErrorComplete() }
    )
        .distinctUntilChanged()
        .replay(1)
        .autoConnect()

    private fun fetchScript() = api.getScript(projectId)
        .compose(networkErrorHandler.reportErrors { "Error fetching script" })
        .compose(networkErrorHandler.retryWhenConnected())
        .doOnSuccess { repository[SCRIPT_KEY] = it }

    override fun script(): Observable<String> = script

    companion object {
        private const val SCRIPT_KEY = "script"
    }
}
