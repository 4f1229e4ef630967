/*
 * Maps LookalikeModel to and from a JSON object with the keys id, data_preference and weights,
 * each required and non-null. fromJson matches keys by their index in options and decodes id and
 * data_preference with one shared string adapter and weights with a map adapter. It skips any
 * other key and builds the model only once the whole object has been read. toJson writes the three
 * keys back in that same order.
 */
package com.welredor.android.lookalike.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LookalikeModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LookalikeModel>() {
    /**
     * The JSON key data_preference differs from the property name dataPreference, so the error
     * messages in fromJson name the property, while this list and toJson use the JSON key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "data_preference", "weights")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    /**
     * javaObjectType gives the boxed java.lang.Double, which is needed as a type argument of Map;
     * a weights value such as {"a": 0.5} decodes to a map from "a" to 0.5.
     */
    private val mapOfStringDoubleAdapter: JsonAdapter<Map<String, Double>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Double::class.javaObjectType),
            emptySet(), "weights")

    override fun fromJson(reader: JsonReader): LookalikeModel {
        var id: String? = null
        var dataPreference: String? = null
        var weights: Map<String, Double>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                // Shares stringAdapter with id, since both values are plain JSON strings.
                1 -> dataPreference = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'dataPreference' was null at ${reader.path}")
                2 -> weights = mapOfStringDoubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'weights' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LookalikeModel(
                id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
                dataPreference = dataPreference ?: throw JsonDataException("Required property 'dataPreference' missing at ${reader.path}"),
                weights = weights ?: throw JsonDataException("Required property 'weights' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: LookalikeModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("data_preference")
        stringAdapter.toJson(writer, value.dataPreference)
        writer.name("weights")
        mapOfStringDoubleAdapter.toJson(writer, value.weights)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LookalikeModel)"
}
