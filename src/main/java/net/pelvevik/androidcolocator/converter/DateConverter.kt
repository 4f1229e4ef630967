package net.pelvevik.androidcolocator.converter

import java.util.Date

/**
 * Dates are stored as epoch milliseconds.
 */
object DateConverter {
    @JvmStatic
    fun toTimestamp(date: Date): Long = date.time

    @JvmStatic
    fun fromTimestamp(timestamp: Long): Date = Date(timestamp)
}
