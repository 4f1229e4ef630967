package com.welredor.android.common.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The state pairs the SDK stores (a user id with its query states, fetch time or metric chance) as
 * {"first": …, "second": …}; Moshi has no adapter of its own for kotlin.Pair.
 */
object StateAdapter : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (annotations.isNotEmpty() || type !is ParameterizedType || Types.getRawType(type) != Pair::class.java) return null
        val firstAdapter = moshi.adapter<Any?>(type.actualTypeArguments[0])
        val secondAdapter = moshi.adapter<Any?>(type.actualTypeArguments[1])
        return object : JsonAdapter<Pair<Any?, Any?>>() {
            override fun fromJson(reader: JsonReader): Pair<Any?, Any?> {
                var first: Any? = null
                var second: Any? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "first" -> first = firstAdapter.fromJson(reader)
                        "second" -> second = secondAdapter.fromJson(reader)
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                return Pair(first, second)
            }

            override fun toJson(writer: JsonWriter, value: Pair<Any?, Any?>?) {
                writer.beginObject()
                writer.name("first")
                firstAdapter.toJson(writer, value?.first)
                writer.name("second")
                secondAdapter.toJson(writer, value?.second)
                writer.endObject()
            }
        }.nullSafe()
    }
}
