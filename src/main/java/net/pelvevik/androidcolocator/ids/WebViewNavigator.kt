package net.pelvevik.androidcolocator.ids

import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.withParams

/**
 * A page of the events platform in the web view, for the subproject given; the links listed open
 * in the browser.
 */
fun webViewFragment(hub: PTHub, url: String, externalBrowserLinks: Array<String>, subprojectName: String?): WebViewFragment =
    WebViewFragment().withParams(
        "URL" to url,
        "EXTERNAL_BROWSER_LINKS" to externalBrowserLinks.joinToString(","),
        "SUBPROJECT_NAME" to subprojectName)

/**
 * A page of the patron site: its path under the registration page's address (text 100012). Once
 * the page sends its data, the web view goes on to redirectionUrl when one is given.
 */
fun patronPageFragment(hub: PTHub, path: String, redirectionUrl: String?): WebViewFragment {
    val registrationUrl = ConfigManager.getInstance(hub.context).getString(100012)
    val url = if (path.isEmpty()) registrationUrl else registrationUrl.trimEnd('/') + "/" + path
    return RedirectionFragment().withParams("URL" to url, "redirectionURL" to redirectionUrl)
}
