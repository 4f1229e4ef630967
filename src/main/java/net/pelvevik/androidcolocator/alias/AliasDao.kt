package net.pelvevik.androidcolocator.alias

import io.reactivex.Flowable
import net.pelvevik.androidcolocator.alias2.AliasEntity

/**
 * Reads and writes the stored aliases; AliasDaoImpl holds the SQL.
 */
interface AliasDao {
    fun aliases(): Flowable<List<AliasEntity>>

    /**
     * Aliases the identify API has not taken yet.
     */
    fun unsentAliases(): Flowable<List<AliasEntity>>

    /**
     * Published aliases whose properties have changed since they were last sent.
     */
    fun stalePropertyAliases(): Flowable<List<AliasEntity>>

    /**
     * One alias per tag: an alias for a stored tag replaces it.
     */
    fun insert(vararg aliases: AliasEntity): List<Long>

    fun updateAliases(vararg aliases: AliasEntity): Int

    /**
     * Sets new properties on the tag's alias and marks them stale.
     */
    fun update(tag: String, properties: Map<String, Any>): Int

    fun delete(tag: String): Int
}
