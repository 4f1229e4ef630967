// Stand-in for the events-platform SDK's screen events interface (the SDK is not served).
package com.telrenia.module.ptcore.base

interface IPTScreenEvents {
    fun onScreenViewed(screen: String)
}
