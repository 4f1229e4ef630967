/*
 * Converts LookalikeData to and from a JSON object whose single required key, models, holds an
 * array. Each element is parsed by the LookalikeModel adapter that Moshi supplies. Unknown keys
 * are skipped, while a missing or null models value raises JsonDataException.
 */
package com.welredor.android.lookalike.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LookalikeDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LookalikeData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("models")

    private val listOfLookalikeModelAdapter: JsonAdapter<List<LookalikeModel>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, LookalikeModel::class.java),
            emptySet(), "models")

    override fun fromJson(reader: JsonReader): LookalikeData {
        var models: List<LookalikeModel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array is accepted and yields an empty list; only JSON null fails here.
                0 -> models = listOfLookalikeModelAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'models' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // models is checked only after endObject, so an object like {"other": 1} is read to its
        // end before failing.
        return LookalikeData(
                models = models ?: throw JsonDataException("Required property 'models' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: LookalikeData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("models")
        listOfLookalikeModelAdapter.toJson(writer, value.models)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LookalikeData)"
}
