package com.welredor.android.event.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.welredor.android.common.model.RequestError

/**
 * Generated-form adapter: code is required, event and error are optional.
 */
class TrackBatchEventResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackBatchEventResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "event", "error")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

    private val nullableEventAdapter: JsonAdapter<TrackEventResponse?> =
        moshi.adapter(TrackEventResponse::class.java, emptySet(), "event")

    private val nullableErrorAdapter: JsonAdapter<RequestError?> =
        moshi.adapter(RequestError::class.java, emptySet(), "error")

    override fun fromJson(reader: JsonReader): TrackBatchEventResponse {
        var code: Int? = null
        var event: TrackEventResponse? = null
        var error: RequestError? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> code = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'code' was null at ${reader.path}")
                1 -> event = nullableEventAdapter.fromJson(reader)
                2 -> error = nullableErrorAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TrackBatchEventResponse(
            code = code ?: throw JsonDataException("Required property 'code' missing at ${reader.path}"),
            event = event,
            error = error
        )
    }

    override fun toJson(writer: JsonWriter, value: TrackBatchEventResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value.code)
        writer.name("event")
        nullableEventAdapter.toJson(writer, value.event)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TrackBatchEventResponse)"
}
