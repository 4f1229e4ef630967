package com.welredor.android.thirdparty.api.model

import com.squareup.moshi.Json
import java.util.Date

/**
 * The third-party segments the user's queries used, by query and data provider.
 */
data class ThirdPartyDataUsageBody(
    @Json(name = "user_id") val userId: String,
    val time: Date,
    val usage: Map<String, Map<String, List<String>>>
)
