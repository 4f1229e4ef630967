package com.welredor.android

import android.net.Uri
import net.pelvevik.androidcolocator.context.ClientContextProviderImpl

/**
 * Tracks the events of one page: the page's title, url and referrer, when given, go to the client
 * context, and its properties go with each event. Once closed, it tracks no more events.
 */
class PageTracker internal constructor(
    private val eventTracker: EventTracker,
    clientContextProvider: ClientContextProviderImpl,
    private val eventProperties: EventProperties? = null,
    customTitle: String? = null,
    customUrl: Uri? = null,
    customReferrer: Uri? = null
) {
    init {
        customTitle?.let { clientContextProvider.setTitle(it) }
        customUrl?.let { clientContextProvider.setUrl(it) }
        customReferrer?.let { clientContextProvider.setReferrer(it) }
    }

    private var closed = false

    fun track(eventName: String, properties: EventProperties = EventProperties()) {
        if (closed) return
        eventTracker.track(eventName, eventProperties?.plus(properties) ?: properties)
    }

    fun close() {
        closed = true
    }
}
