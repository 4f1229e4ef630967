package com.welredor.android

/**
 * One page's tracking: its PageTracker is made from the provider's properties, page name (the
 * title), url and referrer the first time it is asked for, and kept for the session.
 */
class TrackPageSession(private val provider: TrackPageProvider) {
    private val tracker by lazy {
        provider.welredor.trackPage(provider.properties, provider.pageName, provider.url, provider.referrer)
    }

    fun trackerOf(): PageTracker = tracker
}
