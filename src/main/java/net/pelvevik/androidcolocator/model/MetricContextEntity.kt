package net.pelvevik.androidcolocator.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the `metric_contexts` table: the state the SDK was in when its metrics were taken.
 */
@Entity(tableName = "metric_contexts")
data class MetricContextEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val eventCount: Int,
    val segmentCount: Int,
    val referrer: String?
)
