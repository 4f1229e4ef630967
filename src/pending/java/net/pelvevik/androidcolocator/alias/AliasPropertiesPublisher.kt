package net.pelvevik.androidcolocator.alias

import arrow.core.Either
import com.welredor.android.common.a
import com.welredor.android.common.b
import com.welredor.android.common.model.RequestError
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identify.api.model.SetPropertiesBody
import com.welredor.android.identify.api.model.SetPropertiesResponse
import com.squareup.moshi.JsonAdapter
import net.pelvevik.androidcolocator.alias2.AliasEntity
import net.pelvevik.androidcolocator.fancam.AliasDao
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger
import net.pelvevik.androidcolocator.kc.Completable
import net.pelvevik.androidcolocator.kc.Flowable
import net.pelvevik.androidcolocator.kc.FlowableTransformer
import java.io.IOException

/**
 * Publishes the properties of aliases marked stale and clears the stale mark once the server
 * accepts them.
 */
internal class AliasPropertiesPublisher(
    private val identifyApi: IdentifyApi,
    private val errorAdapter: JsonAdapter<RequestError>,
    private val dao: AliasDao,
    private val logger: ErrorLogger,
    private val loggerWrapper: a
) {

    /**
     * Empty emissions from the stale query are dropped, so no request is made when nothing is
     * stale; each alias is published on its own.
     */
    fun publishStaleProperties(): Completable =
        dao.stalePropertyAliases()
            .q { it.isNotEmpty() }
            .b(loggerWrapper, "Attempting to publish alias properties")
            .t { alias ->
                Flowable
                    .B(alias)
                    .d(publishTransformer)
            }
            .D()


    private val publishTransformer =
        FlowableTransformer<AliasEntity, Either<Throwable, SetPropertiesResponse>> {
            // Failures are turned into a left value and never end the stream, so one failed alias
            // does not stop the rest.
            it.t { alias ->
                identifyApi.setProperties(alias.welredorId, SetPropertiesBody(alias.properties))
                    .s<Either<Throwable, SetPropertiesResponse>> { response -> Either.right(response) }
                    .v { throwable ->
                        Either.left(throwable.a(errorAdapter))
                    }
                    .j { result ->
                        result.fold(
                            { e ->
                                if (e !is IOException) {
                                    // IOExceptions are not reported, since they are network
                                    // failures rather than faults; the alias stays stale and will
                                    // be retried on a later emission.
                                    logger.report("Unable to publish alias properties: $alias", e)
                                }
                            },
                            { response ->
                                dao.updateAliases(alias.copy(staleProperties = false))
                                // The stale mark is cleared only after a successful response, so a
                                // failed alias is published again.
                                loggerWrapper.c("Alias properties published: $response")
                            }
                        )
                    }
                    .C()
            }
        }
}
