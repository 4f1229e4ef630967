/*
 * Glide view target on a PTMediaView whose ready, failed and cleared callbacks do nothing, leaving
 * results to request listeners.
 */
package com.telrenia.module.ptcore.media

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.target.CustomViewTarget

class MediaViewTarget<T : Any>(v: PTMediaView) : CustomViewTarget<PTMediaView, T>(v) {
    override fun onResourceReady(resource: T, transition: Transition<in T>?) {}

    override fun onLoadFailed(errorDrawable: Drawable?) {}

    override fun onResourceCleared(placeholder: Drawable?) {}
}
