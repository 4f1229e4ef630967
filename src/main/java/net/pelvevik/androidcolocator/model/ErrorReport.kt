package net.pelvevik.androidcolocator.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * One row of the `errors` table: an SDK error waiting to be sent to the errors API.
 */
@Entity(tableName = "errors")
data class ErrorReport(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val time: Date,
    val published: Boolean,
    val userId: String,
    val sdkInfo: String,
    val appInfo: String,
    val script: String,
    val message: String,
    val stackTrace: String?,
    val platform: String,
    val userAgent: String
)
