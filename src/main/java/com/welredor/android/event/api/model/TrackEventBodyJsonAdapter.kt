package com.welredor.android.event.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Date

/**
 * Generated-form adapter: visit_id may be null, every other field is required.
 */
class TrackEventBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackEventBody>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("user_id", "name", "time", "session_id", "visit_id", "segments", "properties")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "userId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "visitId")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "time")

    private val listOfIntAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Integer::class.java), emptySet(), "segments")

    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "properties")

    override fun fromJson(reader: JsonReader): TrackEventBody {
        var userId: String? = null
        var name: String? = null
        var time: Date? = null
        var sessionId: String? = null
        var visitId: String? = null
        var segments: List<Int>? = null
        var properties: Map<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> userId = stringAdapter.fromJson(reader) ?: throw nonNull("userId", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw nonNull("name", reader)
                2 -> time = dateAdapter.fromJson(reader) ?: throw nonNull("time", reader)
                3 -> sessionId = stringAdapter.fromJson(reader) ?: throw nonNull("sessionId", reader)
                4 -> visitId = nullableStringAdapter.fromJson(reader)
                5 -> segments = listOfIntAdapter.fromJson(reader) ?: throw nonNull("segments", reader)
                6 -> properties = mapOfStringAnyAdapter.fromJson(reader) ?: throw nonNull("properties", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TrackEventBody(
            userId = userId ?: throw missing("userId", reader),
            name = name ?: throw missing("name", reader),
            time = time ?: throw missing("time", reader),
            sessionId = sessionId ?: throw missing("sessionId", reader),
            visitId = visitId,
            segments = segments ?: throw missing("segments", reader),
            properties = properties ?: throw missing("properties", reader)
        )
    }

    private fun nonNull(name: String, reader: JsonReader) =
        JsonDataException("Non-null value '$name' was null at ${reader.path}")

    private fun missing(name: String, reader: JsonReader) =
        JsonDataException("Required property '$name' missing at ${reader.path}")

    override fun toJson(writer: JsonWriter, value: TrackEventBody?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user_id")
        stringAdapter.toJson(writer, value.userId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("time")
        dateAdapter.toJson(writer, value.time)
        writer.name("session_id")
        stringAdapter.toJson(writer, value.sessionId)
        writer.name("visit_id")
        nullableStringAdapter.toJson(writer, value.visitId)
        writer.name("segments")
        listOfIntAdapter.toJson(writer, value.segments)
        writer.name("properties")
        mapOfStringAnyAdapter.toJson(writer, value.properties)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TrackEventBody)"
}
