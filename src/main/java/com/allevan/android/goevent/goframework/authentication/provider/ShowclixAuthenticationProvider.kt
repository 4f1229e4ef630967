package com.allevan.android.goevent.goframework.authentication.provider

/**
 * Sign-in by e-mail magic link to the ticketing service; its token is kept in the token bag.
 */
object ShowclixAuthenticationProvider : AuthenticationProviderInterface {
    const val type = "showclix"
}
