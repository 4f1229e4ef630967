package com.allevan.android.goevent.goframework.authentication.provider

import com.allevan.android.goevent.goframework.manager.SessionManager

/**
 * Sign-in through Facebook; the session stores this type while it is signed in.
 */
object FacebookAuthenticationProvider : AuthenticationProviderInterface {
    const val type = SessionManager.FACEBOOK_SERVICE_TYPE
}
