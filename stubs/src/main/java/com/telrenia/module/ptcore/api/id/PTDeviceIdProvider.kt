// Stand-in for the events-platform SDK's device id interface (the SDK is not served).
package com.telrenia.module.ptcore.api.id

interface PTDeviceIdProvider {
    suspend fun getDeviceId(): String
}
