package com.welredor.android.errorreporting.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One stored error report as the errors API takes it.
 */
@JsonClass(generateAdapter = true)
data class ReportErrorBody(
    @Json(name = "user_id") val userId: String,
    @Json(name = "stack_trace") val stackTrace: String?,
    val platform: String,
    @Json(name = "user_agent") val userAgent: String,
    @Json(name = "sdk_info") val sdkInfo: String,
    val script: String,
    @Json(name = "app_info") val appInfo: String,
    val message: String
)
