package com.welredor.android.common

/**
 * The user agent sent with error reports and events.
 */
interface UserAgentProvider {
    fun getUserAgent(): String
}

/**
 * The platform's HTTP user agent, e.g. "Dalvik/2.1.0 (Linux; U; Android 14; Pixel 8)".
 */
class UserAgentProviderImpl : UserAgentProvider {
    override fun getUserAgent(): String = System.getProperty("http.agent").orEmpty()
}
