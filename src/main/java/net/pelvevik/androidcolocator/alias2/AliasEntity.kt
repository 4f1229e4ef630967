package net.pelvevik.androidcolocator.alias2

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the `aliases` table: the identity held for a tag. welredorId is "UNPUBLISHED" until
 * the identify API has taken the alias; staleProperties marks properties not yet sent.
 */
@Entity(tableName = "aliases")
data class AliasEntity(
    @PrimaryKey val tag: String,
    val identity: String,
    val properties: Map<String, Any>,
    val welredorId: String,
    val staleProperties: Boolean
)
