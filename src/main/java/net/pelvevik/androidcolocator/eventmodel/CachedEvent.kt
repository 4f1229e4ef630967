package net.pelvevik.androidcolocator.eventmodel

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * One row of the `events` table. An id of 0 means not stored yet; welredorId is "UNPUBLISHED"
 * until the server has taken the event.
 */
@Entity(tableName = "events")
data class CachedEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: String?,
    val name: String,
    val time: Date,
    val sessionId: String?,
    val visitId: String?,
    val segments: List<Int>,
    val properties: Map<String, Any>,
    val welredorId: String?
)
