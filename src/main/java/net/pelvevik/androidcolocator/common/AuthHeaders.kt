package net.pelvevik.androidcolocator.common

import android.content.Context
import android.util.Base64

/**
 * Authorization header values for the app's own servers: the app's package name is the client id.
 */
object AuthHeaders {

    /**
     * Basic credentials of this app and the given client secret, or null without a secret.
     */
    @JvmStatic
    fun get(context: Context, secret: String?): String? {
        if (secret.isNullOrEmpty()) return null
        val credentials = context.packageName + ":" + secret
        return "Basic " + Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}
