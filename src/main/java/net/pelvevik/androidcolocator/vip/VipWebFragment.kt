/*
 * Base web form screen: webUrl builds a default form URL once and caches it in formUrl, and the
 * page client runs an optional script after each load and finishes the activity with RESULT_OK
 * when the loaded URL equals baseUrl. Links with the internal scheme are routed to activities
 * instead of loading in the WebView. Subclasses supply their own form URL, script, finish URL and
 * client.
 */
package net.pelvevik.androidcolocator.vip

import android.app.Activity
import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import net.pelvevik.androidcolocator.common.ApiUrls
import net.pelvevik.androidcolocator.common.InternalLinkRouter
import net.pelvevik.androidcolocator.web.WebContentFragment
import java.util.Locale

/**
 * Web screen showing a form. Finishes with a result once the finish URL has loaded.
 */
open class VipWebFragment : WebContentFragment() {

    open val pageMode = PageMode.Classic

    /**
     * URL of the form to show.
     */
    protected open var formUrl: String? = null

    protected open fun finishWithResult() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * Script defining the helpers that fill the shows dropdown of the form.
     */
    val injectedScript = """
                    javascript: var deezerVIPShows= document.getElementById('deezerVIP-shows');
                    function addItemInDeezerShowsDropdown(showID, showTitle){
                        deezerVIPShows.options[deezerVIPShows.options.length] = new Option(showTitle, showID);
                    }

                    function addOptgroup(tokenName){
                        var optGroup1 = document.createElement('optgroup');
                        optGroup1.label = tokenName;
                        deezerVIPShows.appendChild(optGroup1);
                    }"""

    /**
     * Script loaded once a page has finished loading; subclasses may provide one.
     */
    protected open val userScript: String?
        get() = null

    /**
     * URL at which the screen finishes with a result.
     */
    protected open val baseUrl: String?
        get() = null

    /**
     * Builds the default URL with the fixed project tag and an empty token only while formUrl is
     * null, then reuses it on later reads; returns null without a context.
     */
    override val webUrl: String?
        get() {
            val context = this.context ?: return null
            formUrl = formUrl ?: UrlBuilder.buildUrl(
                context,
                formProjectTag = "summerfest-2022",
                formToken = ""
            )
            return formUrl
        }

    enum class PageMode(val id: Int){
        Classic(1), DeezerVipLounge(2)
    }

    override val webContentViewClient: WebViewClient?
        get() = VipWebViewClient(baseUrl, userScript)

    /**
     * The finish URL and script are captured when webContentViewClient creates the client, not
     * read again per page.
     */
    protected open inner class VipWebViewClient(private val finishUrl: String?, private val pageScript: String?) : WebContentClient() {

        override fun onPageFinished(webview: WebView, url: String) {
            super.onPageFinished(webview, url)
            pageScript?.let { webview.loadUrl(it) }
            // With a null finishUrl this never matches, because url is non-null, so the screen
            // does not finish by itself.
            if (url == finishUrl) {
                finishWithResult()
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            if (context != null && url?.startsWith("internal://", true) == true) {
                InternalLinkRouter.resolveInternalLink(context!!, url)?.let { activity?.startActivity(it) }
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A null request turns into the text null, which fails the prefix check and falls
            // through to the default handling.
            val urlStr = request?.url.toString()
            if (context != null && urlStr.startsWith("internal://", true)) {
                InternalLinkRouter.resolveInternalLink(context!!, urlStr)?.let { activity?.startActivity(it) }
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    companion object UrlBuilder {
        /**
         * Fills ApiUrls.formsUrl with the project tag, the current language index and the token,
         * in that order, using US locale formatting.
         */
        fun buildUrl(context: Context, formProjectTag: String, formToken: String): String {
            val languageIndex = GOLocaleManager.obtain(context).languageIndex
            return String.format(Locale.US, ApiUrls.formsUrl, formProjectTag, languageIndex, formToken)
        }
    }
}
