package com.welredor.android.thirdparty.api.model

/**
 * The user's identities by alias tag.
 */
data class ThirdPartyDataBody(
    val aliases: Map<String, String>
)
