// Stand-in for the events-platform SDK's template fetchers (the SDK is not served).
package com.telrenia.module.ptcore.api.templates.fetchers

import android.os.Parcel
import android.os.Parcelable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

interface IJsonConfigFetcher : Parcelable {
    suspend fun fetch(): String
}

/** Reads the template JSON from its URL (http, https or file). */
class PTRemoteTemplateFetcher(private val url: String) : IJsonConfigFetcher {
    override suspend fun fetch(): String = withContext(Dispatchers.IO) { URL(url).readText() }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(url)

    companion object CREATOR : Parcelable.Creator<PTRemoteTemplateFetcher> {
        override fun createFromParcel(source: Parcel) = PTRemoteTemplateFetcher(source.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<PTRemoteTemplateFetcher>(size)
    }
}
