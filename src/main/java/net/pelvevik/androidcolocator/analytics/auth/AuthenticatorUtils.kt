package net.pelvevik.androidcolocator.analytics.auth

import net.pelvevik.androidcolocator.metrics.ViewMetric

/**
 * Login metrics, one per authenticator.
 */
object AuthenticatorUtils {

    enum class AuthenticatorType(val authenticatorName: String) {
        WEEZEVENT("weezevent")
    }

    fun authenticatorFor(authenticatorName: String): ViewMetric =
        ViewMetric(ViewMetric.Type.Authentication, "login", hashMapOf("method" to authenticatorName))
}
