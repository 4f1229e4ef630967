/*
 * A Glide view target that ignores successful loads, failures and clears, so it never changes the
 * view it wraps.
 */
package com.telrenia.module.ptcore.media

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

internal class BasicViewTarget<T : Any>(v: View) : CustomViewTarget<View, T>(v) {
    override fun onLoadFailed(errorDrawable: Drawable?) { }

    override fun onResourceReady(resource: T, transition: Transition<in T>?) { }

    override fun onResourceCleared(placeholder: Drawable?) { }
}
