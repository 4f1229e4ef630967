package com.allevan.android.goevent.goframework.authentication.provider.magiclink

import android.content.Context

/**
 * Hands out the ticketing account's magic-link sign-in.
 */
object MagicLinkProviderManager {

    private var provider: MagicLinkProvider? = null

    @JvmStatic
    fun getProvider(context: Context): MagicLinkProvider =
        provider ?: MagicLinkProvider().also { provider = it }
}
