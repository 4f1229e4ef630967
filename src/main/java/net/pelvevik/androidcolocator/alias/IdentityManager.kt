/*
 * Keeps the stored alias for a tag in line with an optional identity: an absent identity deletes
 * the tag's row, and a present one inserts it, updates its properties or leaves it alone.
 * updateIdentity picks the path. Each path builds an RxJava chain on the io scheduler and
 * subscribes to it at once, sending failures to the error logger and successes to the plain
 * logger.
 */
package net.pelvevik.androidcolocator.alias

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.toOption
import com.welredor.android.common.Logger
import io.reactivex.rxkotlin.subscribeBy
import net.pelvevik.androidcolocator.alias2.AliasEntity
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger

class IdentityManager(
    private val aliasDao: AliasDao,
    private val errorLogger: ErrorLogger,
    private val logger: Logger
) : IdentityPublisher {

    /**
     * Starts the delete and returns its subscription. Errors never reach the caller; they go to
     * the error logger along with the tag.
     */
    private fun deleteIdentity(tag: String): Disposable {
        return deleteAliasAsync(tag)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = { errorLogger.reportError("Unable to delete identity for $tag", it) },
                onComplete = { logger.log("Deleted identity for $tag") }
            )
    }

    private fun deleteAliasAsync(tag: String): Completable {
        // fromCallable waits to call the DAO until something subscribes, so nothing is deleted
        // unless the Completable is subscribed.
        return Completable.fromCallable { aliasDao.delete(tag) }
            .subscribeOn(Schedulers.io())
    }

    private fun persistIdentity(
        identity: String,
        tag: String,
        properties: Map<String, Any>
    ): Disposable {
        return aliasDao
            .aliases()
            .first(emptyList())
            .flatMapCompletable {
                val alias = it.firstOrNull { it.tag == tag }
                // This is None when no alias has this tag or when its stored identity differs. For
                // example, stored identity "a" with requested "b" goes to insert.
                when (val match = alias.toOption().filter { identity == it.identity }) {
                    // does not exists record yet, new record
                    is None -> insertAlias(identity, tag, properties).ignoreElement()
                    is Some -> {
                        when {
                            // Equal property maps mean no write happens, so repeating a call with
                            // the same values does nothing.
                            match.t.properties == properties -> Completable.complete()
                            else -> updateAliasProperties(tag, properties).ignoreElement()
                        }
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    errorLogger.reportError(
                        "Unable to persist identity for $tag: $identity - $properties",
                        it
                    )
                },
                onComplete = { logger.log("Persisted identity for $tag: $identity - $properties") }
            )
    }

    private fun insertAlias(
        identity: String,
        tag: String,
        properties: Map<String, Any>
    ): Single<List<Long>> {
        return Single.fromCallable {
            // The new row starts with state "UNPUBLISHED", and its last flag is true only when the
            // property map is non-empty.
            aliasDao.insert(
                AliasEntity(
                    tag,
                    identity,
                    properties,
                    "UNPUBLISHED",
                    properties.isNotEmpty()
                )
            )
        }
    }

    /**
     * Returns the DAO's update result.
     */
    private fun updateAliasProperties(tag: String, properties: Map<String, Any>): Single<Int> {
        return Single.fromCallable {
            aliasDao.update(tag, properties)
        }
    }

    override fun updateIdentity(identity: Option<String>, tag: String, properties: Map<String, Any>) {
        // Identity and tag are cut to their first 2048 characters only on the persist path; the
        // delete path uses the tag as given.
        when (identity) {
            is None -> deleteIdentity(tag)
            is Some -> persistIdentity(
                identity.t.take(2048),
                tag.take(2048),
                properties
            )
        }
    }
}
