// Stand-in for the events-platform SDK's fan-cam support classes (the SDK is not served).
package com.telrenia.module.fancammodule.support

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telrenia.module.fancammodule.types.PTFanCamStyle
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.fancammodule.types.PTOverlaysStyle
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.media.PTMediaTarget
import com.telrenia.module.ptcore.media.PTMediaTransformation
import com.telrenia.module.ptcore.models.PTImage

/** The overlays the camera offers. */
class PTOverlayProvider(private val overlays: List<PTOverlay>) : Parcelable {
    fun overlays(): List<PTOverlay> = overlays
    suspend fun getOverlays(): List<PTOverlay>? = overlays

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeTypedList(overlays)

    companion object CREATOR : Parcelable.Creator<PTOverlayProvider> {
        override fun createFromParcel(source: Parcel) = PTOverlayProvider(source.createTypedArrayList(PTOverlay.CREATOR)!!)
        override fun newArray(size: Int) = arrayOfNulls<PTOverlayProvider>(size)
    }
}

/** Loads overlay previews and photos into image views through the SDK's media loader. */
class OverlayImageLoader(private val context: Context?) {
    fun loadInto(image: PTImage, view: ImageView) {
        PTCore.core.mediaLoader().load(image, PTMediaTarget.Into(view), transform = PTMediaTransformation.CENTER_CROP).asDrawable()
    }

    fun display(image: PTImage, view: ImageView) {
        PTCore.core.mediaLoader().load(image, PTMediaTarget.Into(view), transform = PTMediaTransformation.FIT_CENTER).asDrawable()
    }
}

/** Template JSON: overlays.{itemBg, header, bg} (URL or "#RRGGBB"). */
class PTFanCamStyleLoader(private val fetcher: IJsonConfigFetcher) : IPTTemplateLoader<PTFanCamStyle> {
    override suspend fun load(): PTFanCamStyle {
        val overlays = Gson().fromJson(fetcher.fetch(), JsonObject::class.java).getAsJsonObject("overlays")
        return PTFanCamStyle(overlays?.let {
            PTOverlaysStyle(PTImage.parse(it.get("itemBg")?.asString), PTImage.parse(it.get("header")?.asString),
                PTImage.parse(it.get("bg")?.asString))
        })
    }
}
