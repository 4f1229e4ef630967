/*
 * Records third-party usage by combining the latest query states with the SDK configuration. Each
 * combination is reduced to a key, a map of non-empty activations and the config, and a result
 * equal to the previous one is skipped. Each remaining result is inserted into the usage store on
 * the IO scheduler. Oversized payloads and insert failures are reported and then swallowed.
 */
package net.pelvevik.androidcolocator.thirdparty

import arrow.core.Tuple3
import com.welredor.android.common.Logger
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.model.QueryState
import java.util.Date
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import net.pelvevik.androidcolocator.config.ConfigProvider
import net.pelvevik.androidcolocator.converter.JsonMapConverter
import net.pelvevik.androidcolocator.dao.UsageStore
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger
import net.pelvevik.androidcolocator.model.UsageRequest

class TpdUsageTracker(
    private val queryStateObservable: Observable<Pair<String, Map<String, QueryState>>>,
    private val configSource: ConfigProvider,
    private val errorReporter: ErrorLogger,
    private val usageStore: UsageStore,
    private val logger: Logger,
    private val clock: Function0<Date>
) {

    /**
     * Nothing is persisted until both sources have emitted at least once. After that, any emission
     * from either source is paired with the other's latest value.
     */
    fun persistTpdUsage(): Completable =
        Observables.combineLatest(queryStateObservable, configSource.configuration())
            .map(UsageInputMapper())
            .distinctUntilChanged()
            .flatMapCompletable { persistTpdUsage(it) }

    private fun persistTpdUsage(params: Tuple3<String, Map<String, Map<String, List<String>>>, SdkConfiguration>): Completable {
        val (tpdKey, tpdUsage, config) = params
        // The size is the character length of the usage map's JSON text, not its byte count.
        val tpdUsageSize = tpdUsage.serializedSize()

        // Usage whose serialized form exceeds 51200 characters is rejected instead of persisted
        val persist = if (tpdUsageSize <= 51200) {
            // fromCallable defers the insert until subscription, so subscribeOn below moves it
            // onto the IO scheduler.
            Single.fromCallable {
                usageStore.insert(
                    config.usageStoreLimit,
                    UsageRequest(
                        time = clock(),
                        tpdSegments = tpdUsage,
                        userId = tpdKey
                    )
                )
            }
        } else {
            // A map whose JSON text is 51201 characters long takes this branch: it is reported
            // through errorReporter and then completed like a success.
            Single.error(TpdUsageTooLargeException(tpdUsageSize, 51200))
        }

        return persist
            .subscribeOn(Schedulers.io())
            .doOnError { errorReporter.reportError("Cannot persist tpd usage: $tpdUsage", it) }
            .doOnSuccess {
                logger.info("Persisted tpd usage - $tpdUsage ($it)")
            }
            .ignoreElement()
            .onErrorResumeNext {
                // Completing on error keeps one failed or rejected insert from terminating the
                // outer flatMapCompletable stream.
                Completable.complete()
            }
    }

    private class UsageInputMapper : Function<Pair<Pair<String, Map<String, QueryState>>, SdkConfiguration>, Tuple3<String, Map<String, Map<String, List<String>>>, SdkConfiguration>> {
        /**
         * Flattens the nested pair from combineLatest into a tuple, so the whole tuple, config
         * included, is what distinctUntilChanged compares.
         */
        override fun apply(input: Pair<Pair<String, Map<String, QueryState>>, SdkConfiguration>): Tuple3<String, Map<String, Map<String, List<String>>>, SdkConfiguration> {
            val (queries, config) = input
            val (tpdKey, rawUsage) = queries
            return Tuple3(tpdKey, rawUsage.queryUsages(), config)
        }
    }

    companion object {

        /**
         * Queries whose activations are empty are dropped. If all are empty, the resulting map is
         * empty and is still persisted.
         */
        private fun Map<String, QueryState>.queryUsages(): Map<String, Map<String, List<String>>> =
            asSequence()
                .filter { it.value.activations.isNotEmpty() }
                .associate { (key, savedState) -> key to savedState.activations }

        private fun Map<String, *>.serializedSize(): Int {
            return JsonMapConverter.toJson(this)!!.length
        }
    }
}
