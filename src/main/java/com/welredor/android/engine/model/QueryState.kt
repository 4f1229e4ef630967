package com.welredor.android.engine.model

import com.squareup.moshi.JsonClass

/**
 * The script's state for one query; the map key is the segment number. The script marks a
 * query that holds with `result.active = true`.
 */
@JsonClass(generateAdapter = true)
data class QueryState(
    val id: String,
    val tags: List<String>,
    val checksum: String,
    val state: Map<String, Any>,
    val result: Map<String, Any>,
    val activations: Map<String, List<String>>
) {
    val isActive: Boolean
        get() = result["active"] == true
}

/**
 * The numbers of the segments whose query is active.
 */
fun Map<String, QueryState>.activeSegments(): List<Int> =
    filterValues { it.isActive }.keys.mapNotNull { it.toIntOrNull() }

/**
 * The active segments as (segment number, query id) pairs.
 */
fun Map<String, QueryState>.activeSegmentIds(): Set<Pair<Int, String>> =
    filterValues { it.isActive }.mapNotNull { (key, state) -> key.toIntOrNull()?.let { Pair(it, state.id) } }.toSet()
