// Stand-in for the events-platform SDK's media types (the SDK is not served).
package com.telrenia.module.ptcore.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import java.io.File

/** Picks the type of the loaded resource. */
interface IResType {
    fun asBitmap(): IRequest<Bitmap>
    fun asDrawable(): IRequest<Drawable>
    fun asGif(): IRequest<Drawable>
    fun asFile(): IRequest<File>
}

/** Where a load goes: into a view, at a view's size, at a given size, or at full size. */
sealed class PTMediaTarget {
    class Into(val view: ImageView) : PTMediaTarget()
    class IntoMediaView(val view: PTMediaView) : PTMediaTarget()
    class MatchView(val view: View) : PTMediaTarget()
    class MatchSize(val w: Int, val h: Int) : PTMediaTarget()
    class MatchDimens(val wDimen: Int, val hDimen: Int) : PTMediaTarget()
    object ORIGINAL : PTMediaTarget()
}

enum class PTMediaTransformation { CIRCULAR, CENTER_CROP, CENTER_INSIDE, FIT_CENTER }

/** Shows an image, or a video over it. */
class PTMediaView(context: Context) : FrameLayout(context) {
    val imgView = ImageView(context).also { addView(it) }
    val videoView = VideoView(context).also { it.visibility = GONE; addView(it) }

    fun showImage(drawable: Drawable) = imgView.setImageDrawable(drawable)
}

class PTVideoLoader(private val context: Context) {
    fun loadAsync(uri: Uri, target: PTMediaView) {
        target.videoView.visibility = View.VISIBLE
        target.videoView.setVideoURI(uri)
    }

    /** The platform's video cache is not part of the stand-in; nothing is kept ahead. */
    suspend fun load(uri: Uri) {}
}
