package com.welredor.android.common.moshi

import android.net.Uri
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Uris as their string form.
 */
object UriAdapter {
    @ToJson
    fun toJson(uri: Uri): String = uri.toString()

    @FromJson
    fun fromJson(value: String): Uri = Uri.parse(value)
}
