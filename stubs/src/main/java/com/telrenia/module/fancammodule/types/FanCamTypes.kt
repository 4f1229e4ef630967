// Stand-in for the events-platform SDK's fan-cam types (the SDK is not served).
package com.telrenia.module.fancammodule.types

import android.os.Parcel
import android.os.Parcelable
import com.telrenia.module.ptcore.models.PTImage
import java.io.File

data class PTOverlay(val preview: PTImage) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(preview, flags)

    companion object CREATOR : Parcelable.Creator<PTOverlay> {
        override fun createFromParcel(source: Parcel) =
            PTOverlay(source.readParcelable<PTImage>(PTImage::class.java.classLoader)!!)
        override fun newArray(size: Int) = arrayOfNulls<PTOverlay>(size)
    }
}

class PTOverlaysStyle(val itemBg: PTImage?, val header: PTImage?, val bg: PTImage?)

class PTFanCamStyle(val overlaysStyle: PTOverlaysStyle?)

enum class GalleryMode { PHOTOS, OVERLAYS }

/** A taken photo: its image, and its file when it is kept on the device. */
class PTPhoto(val localFile: File?, val image: PTImage, val detailsSpannable: CharSequence? = null) : Parcelable {
    fun hasFile() = localFile != null

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(localFile?.path)
        dest.writeParcelable(image, flags)
        dest.writeString(detailsSpannable?.toString())
    }

    companion object CREATOR : Parcelable.Creator<PTPhoto> {
        override fun createFromParcel(source: Parcel) = PTPhoto(
            source.readString()?.let(::File),
            source.readParcelable<PTImage>(PTImage::class.java.classLoader)!!,
            source.readString()
        )
        override fun newArray(size: Int) = arrayOfNulls<PTPhoto>(size)
    }
}
