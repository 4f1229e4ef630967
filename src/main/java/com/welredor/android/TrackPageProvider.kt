/*
 * Carries a page's name, URL, referrer and properties together with the Welredor instance, and
 * creates a new TrackPageSession from itself on every invocation.
 */
package com.welredor.android

import android.net.Uri
import net.pelvevik.androidcolocator.functions.Function0

/**
 * Track Page Provider
 */
class TrackPageProvider(
    val welredor: Welredor,
    val properties: EventProperties,
    val pageName: String,
    val url: Uri,
    val referrer: Uri
) : Function0<TrackPageSession> {

    override operator fun invoke(): TrackPageSession = TrackPageSession(this)
}
