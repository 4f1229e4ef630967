package com.telrenia.module.ptcore.media

import android.graphics.drawable.Drawable
import android.view.View
import net.pelvevik.androidcolocator.k3.d
import net.pelvevik.androidcolocator.l3.b

/**
 * All callbacks are no-ops; this target only gives a load a view to bind to.
 */
internal class BasicViewTarget<T>(v: View) : d<View, T>(v) {
    override fun onLoadFailed(errorDrawable: Drawable?) { }

    override fun onResourceReady(resource: T, transition: b<in T>?) { }

    override fun onResourceCleared(placeholder: Drawable?) { }
}
