package com.allevan.android.goevent.goframework.authentication.provider.magiclink

/**
 * The magic-link sign-in of the ticketing account: the user gets a link by e-mail, and the token
 * it carries is verified with the server.
 */
class MagicLinkProvider {
    val service = MagicLinkService()
}
