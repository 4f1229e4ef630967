/*
 * Watches stored aliases and configuration, keeps aliases whose tag is in tpdAliasTags and fetches
 * third-party data for their tag-to-identity map. Every result goes to observers, but only API
 * results are written through the ThirdPartyDataWriter. Nothing flows until process() is
 * subscribed.
 */
package net.pelvevik.androidcolocator.thirdparty

import com.welredor.android.common.Logger
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import net.pelvevik.androidcolocator.config.ConfigProvider
import net.pelvevik.androidcolocator.alias.AliasDao

internal class ThirdPartyDataRepository(
    private val configProvider: ConfigProvider,
    private val thirdPartyDataSource: ThirdPartyDataSource,
    private val thirdPartyManager: ThirdPartyDataWriter,
    private val dao: AliasDao,
    private val commonStore: Logger
) : ThirdPartyDataProcessor {

    /**
     * A BehaviorSubject replays the latest map to each new observer.
     */
    private val thirdPartyDataRelay = BehaviorSubject.create<Map<String  , List<String >>>()

    /**
     * If two kept aliases share a tag, toMap keeps the later identity. distinctUntilChanged skips
     * unchanged alias lists, and switchMap drops a fetch still running when the list changes.
     */
    override fun process() =
        Observables.combineLatest(
            dao.aliases().toObservable(),
            configProvider.configuration()
        )
            .map { (aliasInfoList, configuration) ->
                aliasInfoList.filter { it.tag in configuration.tpdAliasTags }
            }
            .distinctUntilChanged()
            .map { fetcherAlias ->
                fetcherAlias.map { it.tag to it.identity }.toMap()
            }
            .switchMap { thirdPartyDataSource.fetchData(it) }
            .doOnNext { (segmentMap, source) ->
                thirdPartyDataRelay.onNext(segmentMap)
                // Results from other sources still reach observers but are not written again.
                if (source == ThirdPartyDataSource.FetchSource.API) {
                    thirdPartyManager.write(segmentMap)
                }
            }
            .ignoreElements()

    /**
     * hide() keeps callers from pushing values into the relay.
     */
    override fun observeThirdPartyData() = thirdPartyDataRelay.hide()
}
