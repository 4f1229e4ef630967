package net.pelvevik.androidcolocator.registration

import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.withParams
import net.pelvevik.androidcolocator.ids.RedirectionFragment
import net.pelvevik.androidcolocator.ids.WebViewFragment

object RegistrationFragmentFactory {

    /**
     * The registration page. Once it sends the user's data, the web view goes on to
     * redirectionUrl (the page asked for before registering) when one is given.
     */
    fun getRegFragment(hub: PTHub, url: String, redirectionUrl: String?, externalBrowserLinks: String?,
                       subprojectName: String?): WebViewFragment =
        RedirectionFragment().withParams(
            "URL" to url,
            "redirectionURL" to redirectionUrl,
            "EXTERNAL_BROWSER_LINKS" to externalBrowserLinks,
            "SUBPROJECT_NAME" to subprojectName)
}
