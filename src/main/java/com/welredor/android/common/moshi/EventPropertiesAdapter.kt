package com.welredor.android.common.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import com.welredor.android.EventProperties

/**
 * Event properties as a JSON object.
 */
object EventPropertiesAdapter {
    @ToJson
    fun toJson(properties: EventProperties): Map<String, Any?> = properties.properties

    @FromJson
    fun fromJson(properties: Map<String, Any?>): EventProperties = EventProperties(properties)
}
