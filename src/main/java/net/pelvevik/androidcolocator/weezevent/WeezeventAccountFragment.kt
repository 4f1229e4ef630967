package net.pelvevik.androidcolocator.weezevent

import net.pelvevik.androidcolocator.web.WebContentFragment

/**
 * The cashless account page of a logged-in user.
 */
class WeezeventAccountFragment : WebContentFragment() {

    override val webUrl: String?
        get() = arguments?.getString(WeezeventLoginFragment.ARGS_WEEZEVENT_URL)
}
