package com.welredor.android.errorreporting.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Generated-form adapter: stack_trace may be null, every other field is required.
 */
class ReportErrorBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReportErrorBody>() {
    private val names = arrayOf("user_id", "stack_trace", "platform", "user_agent", "sdk_info", "script", "app_info", "message")
    private val options: JsonReader.Options = JsonReader.Options.of(*names)

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "userId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "stackTrace")

    override fun fromJson(reader: JsonReader): ReportErrorBody {
        val values = arrayOfNulls<String>(names.size)
        reader.beginObject()
        while (reader.hasNext()) {
            when (val index = reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                1 -> values[index] = nullableStringAdapter.fromJson(reader)
                else -> values[index] = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value '${names[index]}' was null at ${reader.path}")
            }
        }
        reader.endObject()
        fun required(index: Int) = values[index]
            ?: throw JsonDataException("Required property '${names[index]}' missing at ${reader.path}")
        return ReportErrorBody(required(0), values[1], required(2), required(3), required(4), required(5), required(6), required(7))
    }

    override fun toJson(writer: JsonWriter, value: ReportErrorBody?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user_id")
        stringAdapter.toJson(writer, value.userId)
        writer.name("stack_trace")
        nullableStringAdapter.toJson(writer, value.stackTrace)
        writer.name("platform")
        stringAdapter.toJson(writer, value.platform)
        writer.name("user_agent")
        stringAdapter.toJson(writer, value.userAgent)
        writer.name("sdk_info")
        stringAdapter.toJson(writer, value.sdkInfo)
        writer.name("script")
        stringAdapter.toJson(writer, value.script)
        writer.name("app_info")
        stringAdapter.toJson(writer, value.appInfo)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ReportErrorBody)"
}
