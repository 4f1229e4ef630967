// Stand-in for the events-platform SDK's models (the SDK is not served).
package com.telrenia.module.ptcore.models

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/** An image from a resource, a URL, a Uri or a plain colour. */
sealed class PTImage : Parcelable {
    data class Local(val res: Int) : PTImage()
    data class FromUrl(val url: String) : PTImage()
    data class FromUri(val uri: Uri) : PTImage()
    data class Color(val color: Int) : PTImage()

    fun toUri(context: Context): Uri? = when (this) {
        is Local -> Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$res")
        is FromUrl -> Uri.parse(url)
        is FromUri -> uri
        is Color -> null
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = when (this) {
        is Local -> { dest.writeInt(0); dest.writeInt(res) }
        is FromUrl -> { dest.writeInt(1); dest.writeString(url) }
        is FromUri -> { dest.writeInt(2); dest.writeString(uri.toString()) }
        is Color -> { dest.writeInt(3); dest.writeInt(color) }
    }

    companion object CREATOR : Parcelable.Creator<PTImage> {
        override fun createFromParcel(source: Parcel): PTImage = when (source.readInt()) {
            0 -> Local(source.readInt())
            1 -> FromUrl(source.readString()!!)
            2 -> FromUri(Uri.parse(source.readString()))
            else -> Color(source.readInt())
        }

        override fun newArray(size: Int) = arrayOfNulls<PTImage>(size)

        /** Template JSON names images by URL, or by colour as "#RRGGBB". */
        fun parse(value: String?): PTImage? = when {
            value.isNullOrEmpty() -> null
            value.startsWith("#") -> Color(android.graphics.Color.parseColor(value))
            else -> FromUrl(value)
        }
    }
}

class PTMedia(val uri: Uri? = null, val img: PTImage? = null)

class PTUser(val status: String)
