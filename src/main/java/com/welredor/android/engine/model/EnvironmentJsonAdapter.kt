package com.welredor.android.engine.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class EnvironmentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Environment>() {
    private val options: JsonReader.Options = JsonReader.Options.of("session_id", "tags", "lookalike")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "sessionId")

    private val nullableTagsAdapter: JsonAdapter<Map<String, Map<String, Boolean>>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Types.newParameterizedType(Map::class.java, String::class.java, Boolean::class.javaObjectType)), emptySet(), "tags")

    private val nullableLookalikeAdapter: JsonAdapter<Map<String, Map<String, Double>>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Types.newParameterizedType(Map::class.java, String::class.java, Double::class.javaObjectType)), emptySet(), "lookalike")

    override fun fromJson(reader: JsonReader): Environment {
        var sessionId: String? = null
        var tags: Map<String, Map<String, Boolean>>? = null
        var lookalike: Map<String, Map<String, Double>>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> sessionId = nullableStringAdapter.fromJson(reader)
                1 -> tags = nullableTagsAdapter.fromJson(reader)
                2 -> lookalike = nullableLookalikeAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Environment(sessionId = sessionId, tags = tags, lookalike = lookalike)
    }

    override fun toJson(writer: JsonWriter, value: Environment?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("session_id")
        nullableStringAdapter.toJson(writer, value.sessionId)
        writer.name("tags")
        nullableTagsAdapter.toJson(writer, value.tags)
        writer.name("lookalike")
        nullableLookalikeAdapter.toJson(writer, value.lookalike)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Environment)"
}
