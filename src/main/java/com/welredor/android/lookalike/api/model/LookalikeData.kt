package com.welredor.android.lookalike.api.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LookalikeData(val models: List<LookalikeModel>)

/**
 * weights maps a data source ("1p") to the model's weight.
 */
@JsonClass(generateAdapter = true)
data class LookalikeModel(
    val id: String,
    val dataPreference: String,
    val weights: Map<String, Double>
)
