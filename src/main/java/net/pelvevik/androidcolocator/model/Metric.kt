package net.pelvevik.androidcolocator.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * One row of the `metrics` table: a measurement of the SDK, kept under its context until sent.
 */
@Entity(tableName = "metrics")
data class Metric(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val value: Double,
    val time: Date,
    val contextId: Long,
    val dimensions: Map<String, Any>
)
