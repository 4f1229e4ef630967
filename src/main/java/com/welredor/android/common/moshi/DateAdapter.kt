package com.welredor.android.common.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates as the SDK's servers and script write them: UTC with milliseconds, e.g.
 * "2024-06-01T12:00:00.000Z".
 */
object DateAdapter {
    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    @ToJson
    fun toDateString(date: Date): String = format().format(date)

    @FromJson
    fun fromDateString(value: String): Date = format().parse(value)
        ?: throw IllegalArgumentException("Not a date: $value")
}
