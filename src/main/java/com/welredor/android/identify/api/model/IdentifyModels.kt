package com.welredor.android.identify.api.model

import com.squareup.moshi.Json

/**
 * One alias sent to the identify API; order is its place in the request.
 */
data class AliasIdentity(
    val identity: String,
    val tag: String,
    val order: Int
)

data class IdentifyBody(
    @Json(name = "user_id") val userId: String,
    val aliases: List<AliasIdentity>
)

data class IdentifyResponse(
    @Json(name = "user_id") val userId: String
)

data class SetPropertiesBody(
    val properties: Map<String, Any>
)

data class SetPropertiesResponse(
    @Json(name = "user_id") val userId: String?
)
