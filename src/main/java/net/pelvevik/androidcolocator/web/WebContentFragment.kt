package net.pelvevik.androidcolocator.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.common.WebViewLinkClient

/**
 * Shows a web page: the URL of its arguments, or else the HTML content that they carry (an
 * editorial page, html/<id>).
 */
open class WebContentFragment : GOBaseFragment() {

    protected var webView: WebView? = null

    /** The id of the editorial page shown, -1 when none. */
    var contentId: Int = -1

    protected open val webUrl: String?
        get() = arguments?.getString("com.allevan.android.goevent.extra.URL")

    /** Space around the page's body, in CSS pixels. */
    open val bodyPadding: Int
        get() = 8

    protected open val webContentViewClient: WebViewClient?
        get() = WebContentClient()

    open fun getWebContent(): String? = arguments?.getString("com.allevan.android.goevent.extra.CONTENT")

    open fun getWebLocalContentViewClient(): WebViewClient = WebContentClient()

    open fun getHostActivity(): FragmentActivity? = activity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflate(inflater, R.layout.web_content_fragment, container)
        val url = webUrl
        webView = root.findViewById<WebView>(R.id.web_view).apply {
            settings.javaScriptEnabled = true
            setBackgroundColor(ThemeManager.getInstance(context).getColor("application_general_background"))
            if (url != null) {
                webViewClient = webContentViewClient ?: WebViewClient()
                loadUrl(url)
            } else {
                webViewClient = getWebLocalContentViewClient()
            }
        }
        if (url == null) {
            loadContent(getWebContent().orEmpty())
        }
        return root
    }

    /** Shows the given HTML in the page. */
    fun loadContent(content: String) {
        val html = "<html><body style=\"margin:0;padding:${bodyPadding}px\">$content</body></html>"
        webView?.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    override fun onDestroyView() {
        webView = null
        super.onDestroyView()
    }

    /** Opens the app's internal:// links in the app and other links where they belong. */
    open class WebContentClient : WebViewLinkClient()
}
