package net.pelvevik.androidcolocator.alias

import arrow.core.Either
import com.welredor.android.common.a
import com.welredor.android.common.b
import com.welredor.android.common.d
import com.welredor.android.common.model.RequestError
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identify.api.model.AliasIdentity
import com.welredor.android.identify.api.model.IdentifyBody
import com.squareup.moshi.JsonAdapter
import io.reactivex.rxkotlin.a
import net.pelvevik.androidcolocator.alias2.AliasEntity
import net.pelvevik.androidcolocator.fancam.AliasDao
import net.pelvevik.androidcolocator.kc.Completable
import net.pelvevik.androidcolocator.kc.Single
import net.pelvevik.androidcolocator.source.AliasSource

/** Publishes unsent aliases, together with the identities of matching [AliasSource]s, and stores the returned user id. */
internal class AliasIdentityPublisher(
    private val identifyApi: IdentifyApi,
    private val aliases: List<AliasSource>,
    private val userIdProvider: UserIdProvider,
    private val errorAdapter: JsonAdapter<RequestError>,
    private val dao: AliasDao,
    private val requestHandler: com.welredor.android.network.b,
    private val logger: a
) {

    /**
     * Empty emissions of unsent aliases are skipped; each non-empty list is paired with the
     * current user id before identifying.
     */
    fun publishUnsentAliases(): Completable =
        dao.unsentAliases()
            .q { it.isNotEmpty() }
            .b(logger, "Attempting to publish aliases")
            .W()
            .a(userIdProvider.userIds())
            .flatMapSingle { (aliases, welredorId) ->
                identifyUser(welredorId, aliases)
            }
            .doOnNext { either ->
                either.fold(
                    { logger.a("Error publishing alias", it) },
                    { logger.a("Alias published: $it") }
                )
            }
            .ignoreElements()

    /**
     * Errors come back as a left value instead of failing the Single, so the outer stream keeps
     * running after a failed request.
     */
    private fun identifyUser(userId: String, aliases: List<AliasEntity>): Single<Either<Throwable, String>> {
        val request = identifyApi.identify(IdentifyBody(userId, aliases.toAliasIdentities()))
            .e(requestHandler.b { "Cannot identify aliases (userId: $userId, aliases: $aliases" })

        return request
            .d(logger, "setting identity")
            .s<Either<Throwable, String>> { response -> Either.right(response.a()) }
            .v { throwable ->
                Either.left(throwable.a(errorAdapter))
            }
            .j { response ->
                response.fold(
                    {},
                    { newUserId ->
                        logger.a("Identified alias: $newUserId")
                        // The id returned by the server replaces the current user id, and every
                        // alias in the batch is stored under that id.
                        userIdProvider.setUserId(newUserId)

                        // Only aliases from this request are updated, and only on success; on
                        // failure they stay unsent.
                        dao.updateAliases(*aliases.map { it.copy(welredorId = newUserId) }.toTypedArray())
                    }
                )
            }
    }

    /**
     * Alias entries come first, then matching source identities; the list index becomes the order
     * value, so with two aliases and one matching source the orders are 0, 1 and 2.
     */
    private fun List<AliasEntity>.toAliasIdentities(): List<AliasIdentity> =
        (toAliasEntries() + findMatchingEntries())
            .mapIndexed { index: Int, entry: AliasEntry ->
                AliasIdentity(entry.identity, entry.tag, index)
            }

    private fun List<AliasEntity>.toAliasEntries(): List<AliasEntry> =
        map { AliasEntry(it.tag, it.name) }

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
     * Holds the tag and identity from either an alias or a source, so both kinds can be numbered
     * in one list.
     */
    private data class AliasEntry(
        val tag: String,
        val identity: String
    )
}
