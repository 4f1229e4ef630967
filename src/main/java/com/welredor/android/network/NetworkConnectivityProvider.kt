package com.welredor.android.network

import io.reactivex.Observable

/**
 * The device's connectivity: the current status first, then each change.
 */
interface NetworkConnectivityProvider {
    fun networkStatus(): Observable<Status>

    enum class Status {
        CONNECTED,
        NOT_CONNECTED
    }
}
