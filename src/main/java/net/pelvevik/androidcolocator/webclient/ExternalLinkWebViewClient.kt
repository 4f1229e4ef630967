package net.pelvevik.androidcolocator.webclient

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps pages in the web view, except the links that start with one of the external browser links;
 * those go to onUrlRequiresExternalBrowser. Load errors of a page go to onError.
 */
class ExternalLinkWebViewClient(
    private val onUrlRequiresExternalBrowser: (String) -> Unit,
    private val onError: (Int, String) -> Unit
) : WebViewClient() {

    private var externalBrowserLinks: List<String> = emptyList()

    fun setExternalBrowserLinks(links: List<String>?) {
        externalBrowserLinks = links.orEmpty().map { it.trim() }.filter { it.isNotEmpty() }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        if (externalBrowserLinks.any { url.startsWith(it) }) {
            onUrlRequiresExternalBrowser(url)
            return true
        }
        return false
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) {
            onError(error.errorCode, error.description.toString())
        }
    }
}
