package com.welredor.android.common.model

import com.squareup.moshi.JsonClass

/**
 * The body the SDK's servers send with a rejected request or event.
 */
@JsonClass(generateAdapter = true)
data class RequestError(
    val code: String?,
    val message: String?
)
