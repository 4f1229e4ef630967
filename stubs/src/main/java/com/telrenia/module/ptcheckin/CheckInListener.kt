// Stand-in for the events-platform SDK's check-in listener (the SDK is not served).
package com.telrenia.module.ptcheckin

/** Told when the user has checked in. */
interface CheckInListener {
    fun onCompleted()
}
