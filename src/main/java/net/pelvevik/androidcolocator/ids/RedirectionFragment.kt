/*
 * Picks the page a WebView loads from fragment arguments and, once request data arrives, loads a
 * request string built by a WebBridge from the host activity or passed to checkFragments.
 */
package net.pelvevik.androidcolocator.ids

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.pelvevik.androidcolocator.request.RequestInfo
import net.pelvevik.androidcolocator.webbridge.WebBridge

/**
 * Loads a WebView from a URL passed as argument and injects the request built by a [WebBridge]
 *
 * Takes a redirection URL (Optional)
 *
 */
class RedirectionFragment : WebViewFragment() {

    private fun getRedirectionURL() = arguments?.getString("redirectionURL")

    override suspend fun getWebUrl(): String? {
        var url = arguments?.getString("URL")
        // An absent or empty "URL" argument falls back to the formatted "redirectionURL" argument,
        // so the result may be null.
        if (url.isNullOrEmpty()) {
            url = getFixedRedirectionUrl()
        } else {
            url = formatUrl(url)
        }
        return url
    }

    override fun onDataReceived(f: RequestInfo) {
        lifecycleScope.launch(Dispatchers.Main) {
            val url = getRedirectionURL()?.let { formatUrl(it) }
            // The redirection URL may be null here; a null or empty built request leaves the
            // WebView unchanged.
            val loadRedirect: (WebBridge) -> Unit = { web ->
                web.buildRequest(f,url)?.let { request ->
                    if (request.isNotEmpty()) {
                        this@RedirectionFragment.getWebView().loadUrl(request)
                    }
                }
            }
            (activity as? WebBridge)?.let {
                loadRedirect(it)
            }
            // After the activity itself, the same loader goes to checkFragments with the
            // activity's fragments and the WebBridge type.
            activity?.supportFragmentManager?.fragments?.let {
                checkFragments(loadRedirect, it, WebBridge::class.java)
            }
        }
    }

    internal suspend fun getFixedRedirectionUrl() = getRedirectionURL()?.let { formatUrl(it) }
}
