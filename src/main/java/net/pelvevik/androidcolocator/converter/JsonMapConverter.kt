package net.pelvevik.androidcolocator.converter

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Property maps are stored as a JSON object; numbers come back as Double.
 */
object JsonMapConverter {
    private val adapter = Moshi.Builder().build()
        .adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

    @JvmStatic
    fun toJson(map: Map<String, *>?): String? = map?.let { adapter.toJson(it) }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun fromJson(json: String?): Map<String, Any> = (json?.let { adapter.fromJson(it) } as Map<String, Any>?).orEmpty()
}
