/*
 * Sends the properties of each alias the DAO reports as stale to the identify API, one request per
 * alias, and clears that alias's stale flag once its request succeeds. publishStaleProperties
 * skips empty lists and feeds each alias through publishTransformer. The transformer turns every
 * outcome into an Either, so a failing alias neither stops the others nor ends the stream.
 */
package net.pelvevik.androidcolocator.alias

import arrow.core.Either
import com.welredor.android.common.Logger
import com.welredor.android.common.logOnNext
import com.welredor.android.common.model.RequestError
import com.welredor.android.common.withRequestError
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identify.api.model.SetPropertiesBody
import com.welredor.android.identify.api.model.SetPropertiesResponse
import com.squareup.moshi.JsonAdapter
import net.pelvevik.androidcolocator.alias2.AliasEntity
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import java.io.IOException

internal class AliasPropertiesPublisher(
    private val identifyApi: IdentifyApi,
    private val errorAdapter: JsonAdapter<RequestError>,
    private val dao: AliasDao,
    private val logger: ErrorLogger,
    private val loggerWrapper: Logger
) {

    /**
     * flatMap merges the per-alias streams, so requests within a list, and across lists, can run
     * at the same time and finish in any order.
     */
    fun publishStaleProperties(): Completable =
        dao.stalePropertyAliases()
            .filter { it.isNotEmpty() }
            .logOnNext(loggerWrapper, "Attempting to publish alias properties")
            .flatMap { aliases ->
                Flowable
                    .fromIterable(aliases)
                    .compose(publishTransformer)
            }
            .ignoreElements()


    private val publishTransformer =
        FlowableTransformer<AliasEntity, Either<Throwable, SetPropertiesResponse>> {
            // Only a successful response clears staleProperties on that alias. After a failure the
            // flag stays as it was.
            it.flatMap { alias ->
                identifyApi.setProperties(alias.welredorId, SetPropertiesBody(alias.properties))
                    .map<Either<Throwable, SetPropertiesResponse>> { response -> Either.right(response) }
                    .onErrorReturn { throwable ->
                        Either.left(throwable.withRequestError(errorAdapter))
                    }
                    .doOnSuccess { result ->
                        result.fold(
                            { e ->
                                if (e !is IOException) {
                                    // Errors whose mapped form is an IOException are not reported.
                                    // Any other error is reported with the alias included in the
                                    // message.
                                    logger.reportError("Unable to publish alias properties: $alias", e)
                                }
                            },
                            { response ->
                                dao.updateAliases(alias.copy(staleProperties = false))
                                loggerWrapper.info("Alias properties published: $response")
                            }
                        )
                    }
                    .toFlowable()
            }
        }
}
