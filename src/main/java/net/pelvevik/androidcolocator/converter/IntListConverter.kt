package net.pelvevik.androidcolocator.converter

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Segment numbers are stored as a JSON array.
 */
object IntListConverter {
    private val adapter = Moshi.Builder().build()
        .adapter<List<Int>>(Types.newParameterizedType(List::class.java, Integer::class.java))

    @JvmStatic
    fun toJson(list: List<Int>?): String? = list?.let { adapter.toJson(it) }

    @JvmStatic
    fun fromJson(json: String?): List<Int> = json?.let { adapter.fromJson(it) }.orEmpty()
}
