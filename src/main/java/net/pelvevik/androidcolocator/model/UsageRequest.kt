package net.pelvevik.androidcolocator.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * One row of the `tpd_usage` table: the third-party segments the user's queries used, by query,
 * waiting to be reported to the third-party data API.
 */
@Entity(tableName = "tpd_usage")
data class UsageRequest(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: String,
    val time: Date,
    val tpdSegments: Map<String, Map<String, List<String>>>
)
