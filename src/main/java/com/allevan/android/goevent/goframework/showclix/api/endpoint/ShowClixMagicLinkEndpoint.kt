package com.allevan.android.goevent.goframework.showclix.api.endpoint

/**
 * The ticketing server's magic-link calls, which MagicLinkService makes.
 */
class ShowClixMagicLinkEndpoint {

    /** Where the sign-in was started from; the link sent by e-mail brings the user back there. */
    enum class MagicLinkOrigin {
        Onboarding,
        Tickets,
        RightMenu
    }
}
