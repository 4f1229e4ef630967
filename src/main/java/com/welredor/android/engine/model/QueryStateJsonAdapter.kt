/*
 * Converts QueryState to and from a JSON object whose six keys are all required and non-null.
 * fromJson walks the object once, matching each key by its index in options and handing the value
 * to a typed delegate adapter taken from Moshi at construction. Unknown keys are skipped, and the
 * QueryState is built only after endObject. toJson writes the same keys in a fixed order through
 * the same delegates.
 */
package com.welredor.android.engine.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class QueryStateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<QueryState>() {
    /**
     * selectName returns a position in this list, so the when branches in fromJson must follow the
     * same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "tags", "checksum", "state",
            "result", "activations")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "tags")

    /**
     * Shared by state and result; Moshi's adapter for Any yields nested maps, lists, Doubles,
     * Strings and Booleans.
     */
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, @JvmSuppressWildcards Any>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(), "state")

    private val mapOfStringListOfStringAdapter:
            JsonAdapter<Map<String, List<String>>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Types.newParameterizedType(List::class.java, String::class.java)), emptySet(),
            "activations")

    override fun fromJson(reader: JsonReader): QueryState {
        // Fields start null so that a missing key can be detected after the loop; a repeated key
        // overwrites the earlier value.
        var id: String? = null
        var tags: List<String>? = null
        var checksum: String? = null
        var state: Map<String, Any>? = null
        var result: Map<String, Any>? = null
        var activations: Map<String, List<String>>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a known key fails here, and the message carries the reader's
                // path at that value.
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                1 -> tags = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'tags' was null at ${reader.path}")
                2 -> checksum = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'checksum' was null at ${reader.path}")
                3 -> state = mapOfStringAnyAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'state' was null at ${reader.path}")
                4 -> result = mapOfStringAnyAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'result' was null at ${reader.path}")
                5 -> activations = mapOfStringListOfStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'activations' was null at ${reader.path}")
                -1 -> {
                    // selectName returned -1 without consuming the name, so both the name and its
                    // value are skipped to stay aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A field still null means its key never appeared; for example, an object with only id and
        // tags fails on checksum, the first missing one in this order.
        return QueryState(
                id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
                tags = tags ?: throw JsonDataException("Required property 'tags' missing at ${reader.path}"),
                checksum = checksum ?: throw JsonDataException("Required property 'checksum' missing at ${reader.path}"),
                state = state ?: throw JsonDataException("Required property 'state' missing at ${reader.path}"),
                result = result ?: throw JsonDataException("Required property 'result' missing at ${reader.path}"),
                activations = activations ?: throw JsonDataException("Required property 'activations' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: QueryState?) {
        if (value == null) {
            // Null is refused rather than written as JSON null; an adapter wrapped with nullSafe()
            // handles null before this method runs.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("tags")
        listOfStringAdapter.toJson(writer, value.tags)
        writer.name("checksum")
        stringAdapter.toJson(writer, value.checksum)
        writer.name("state")
        mapOfStringAnyAdapter.toJson(writer, value.state)
        writer.name("result")
        mapOfStringAnyAdapter.toJson(writer, value.result)
        writer.name("activations")
        mapOfStringListOfStringAdapter.toJson(writer, value.activations)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(QueryState)"
}
