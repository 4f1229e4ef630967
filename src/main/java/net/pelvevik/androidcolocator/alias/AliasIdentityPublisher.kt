/*
 * Sends each non-empty batch of unsent aliases from the DAO to the identify API, along with the
 * latest user id. It then stores the user id the server returns, both in the user id provider and
 * on every alias of that batch. identifyUser builds the request body through the list extensions
 * below and turns failures into Either values, so a failed batch is logged rather than ending the
 * stream.
 */
package net.pelvevik.androidcolocator.alias

import arrow.core.Either
import com.welredor.android.common.Logger
import com.welredor.android.common.logOnError
import com.welredor.android.common.logOnNext
import com.welredor.android.common.model.RequestError
import com.welredor.android.common.withRequestError
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identify.api.model.AliasIdentity
import com.welredor.android.identify.api.model.IdentifyBody
import com.welredor.android.identify.api.model.IdentifyResponse
import com.squareup.moshi.JsonAdapter
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.withLatestFrom
import net.pelvevik.androidcolocator.alias2.AliasEntity
import net.pelvevik.androidcolocator.aliasprovider.AliasProvider

/** Publishes unsent aliases, together with the identities of matching [AliasProvider]s, and stores the returned user id. */
internal class AliasIdentityPublisher(
    private val identifyApi: IdentifyApi,
    private val aliases: List<AliasProvider>,
    private val userIdProvider: UserIdProvider,
    private val errorAdapter: JsonAdapter<RequestError>,
    private val dao: AliasDao,
    private val requestHandler: NetworkErrorHandler,
    private val logger: Logger
) {

    /**
     * withLatestFrom drops batches emitted before observeUserId has emitted anything.
     * flatMapSingle lets requests for successive batches overlap, and the returned Completable
     * completes when the DAO stream completes.
     */
    fun publishUnsentAliases(): Completable =
        dao.unsentAliases()
            .filter { it.isNotEmpty() }
            .logOnNext(logger, "Attempting to publish aliases")
            .toObservable()
            .withLatestFrom(userIdProvider.observeUserId())
            .flatMapSingle { (aliases, welredorId) ->
                identifyUser(welredorId, aliases)
            }
            .doOnNext { either ->
                either.fold(
                    { logger.error("Error publishing alias", it) },
                    { logger.log("Alias published: $it") }
                )
            }
            .ignoreElements()

    /**
     * onErrorReturn sits before doOnSuccess, so the fold sees both outcomes: a Left carrying the
     * mapped error, or a Right carrying the server's user id. Its side effects run only for Right.
     */
    private fun identifyUser(userId: String, aliases: List<AliasEntity>): Single<Either<Throwable, String>> {
        val request = identifyApi.identify(IdentifyBody(userId, aliases.toAliasIdentities()))
            .compose(requestHandler.reportErrors<IdentifyResponse> { "Cannot identify aliases (userId: $userId, aliases: $aliases" })

        return request
            .logOnError(logger, "setting identity")
            .map<Either<Throwable, String>> { response -> Either.right(response.userId) }
            .onErrorReturn { throwable ->
                Either.left(throwable.withRequestError(errorAdapter))
            }
            .doOnSuccess { response ->
                response.fold(
                    {},
                    { newUserId ->
                        logger.log("Identified alias: $newUserId")
                        userIdProvider.updateUserId(newUserId)

                        // Each alias is copied with welredorId set to the returned id, and all of
                        // them are written back in one updateAliases call after the provider has
                        // been updated.
                        dao.updateAliases(*aliases.map { it.copy(welredorId = newUserId) }.toTypedArray())
                    }
                )
            }
    }

    /**
     * Own aliases come first, then provider identities, and each index is the position in that
     * joined list. For example, aliases tagged A and B plus one provider tagged A with an identity
     * give indexes 0, 1 and 2, with the provider at 2. A provider with a null identity is left
     * out, and a provider is added once even when several aliases share its tag.
     */
    private fun List<AliasEntity>.toAliasIdentities(): List<AliasIdentity> =
        (toAliasEntries() + findMatchingEntries())
            .mapIndexed { index: Int, entry: AliasEntry ->
                AliasIdentity(entry.identity, entry.tag, index)
            }

    /**
     * One entry per alias, in the same order, with duplicates kept.
     */
    private fun List<AliasEntity>.toAliasEntries(): List<AliasEntry> =
        map { AliasEntry(it.tag, it.identity) }

    // Identities of the alias sources whose tag occurs among these aliases
    private fun List<AliasEntity>.findMatchingEntries(): List<AliasEntry> =
        aliases
            .asSequence()
            .filter { source -> any { it.tag == source.tag } }
            .mapNotNull { source ->
                source.identity?.let { identity ->
                    AliasEntry(
                        tag = source.tag,
                        identity = identity
                    )
                }
            }
            .toList()

    /**
     * Tag and identity pair shared by both sources before indexes are assigned.
     */
    private data class AliasEntry(
        val tag: String,
        val identity: String
    )
}
