package net.pelvevik.androidcolocator.weezevent

import net.pelvevik.androidcolocator.web.WebContentFragment

/**
 * The cashless login page. When the screen closes, the session the page left in the cookies is
 * taken over.
 */
class WeezeventLoginFragment : WebContentFragment() {

    override val webUrl: String?
        get() = arguments?.getString(ARGS_WEEZEVENT_URL)

    override fun onDestroy() {
        val url = webUrl
        context?.let { context ->
            if (url != null) {
                Weezevent.getInstance(context).loadSessionFromCookies(url)
            }
        }
        super.onDestroy()
    }

    companion object {
        const val ARGS_WEEZEVENT_URL = "com.allevan.android.goevent.ARGS_WEEZEVENT_URL"
    }
}
