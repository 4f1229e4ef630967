package com.welredor.android

/**
 * An identity of the user under a tag, with optional properties.
 */
data class Alias(
    val tag: String,
    val identity: String,
    val properties: Map<String, Any> = emptyMap()
)
