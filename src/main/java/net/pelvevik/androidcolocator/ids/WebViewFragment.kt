/*
 * Hosts a WebView that loads a URL taken from the fragment arguments and relays page events to the
 * host activity and to fragments that are WebBridges. onCreateView inflates the layout and binds
 * wv, and onActivityCreated then gets the ApiViewModel and calls setupWebView. setupWebView
 * configures the settings, installs the chrome client, the ExternalLinkWebViewClient and the
 * JavaScript interface, then starts loading the resolved URL. Each relay method wraps its payload
 * in a small function object and applies it first to the activity, then passes it with the
 * fragment list to checkFragments.
 */
package net.pelvevik.androidcolocator.ids

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.error
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.pelvevik.androidcolocator.request.RequestInfo
import net.pelvevik.androidcolocator.webbridge.WebBridge
import net.pelvevik.androidcolocator.webclient.ExternalLinkWebViewClient
import net.pelvevik.androidcolocator.webclient.WebAppInterface

/**
 * Represents Web view fragment class
 * @property viewModel [ApiViewModel] instance
 * @property wv [WebView] instance
 */

open class WebViewFragment: PTBaseFragment() {
    //==============================================================================================
    // Vars & Vals
    private lateinit var viewModel: ApiViewModel

    /**
     * Assigned in onCreateView, so reading it earlier throws UninitializedPropertyAccessException;
     * setupWebView depends on that order.
     */
    protected lateinit var wv: WebView

    //==============================================================================================

    /**
     * Formats web url. Checks for placeholders in the url e.g. {qrCode} and replaces them with the actual value.
     * @param urlString is a url which needs to be formated
     */
    protected suspend fun formatUrl(urlString: String): String {
        val api = PTCore.core.getApiForEvent()

        val qrCode = api.qrCode()
        val deviceId = PTCore.core.idProvider.getDeviceId()

        val url = urlString.replace("{qrCode}", qrCode)
                .replace("{subprojectName}", arguments?.getString("SUBPROJECT_NAME") ?: "")
                .replace("{deviceId}", deviceId)

        // Append the device id as the query if the url has none yet
        if(!url.contains("?")){
            // The test looks for a "?" anywhere, so a URL that already has a query keeps it
            // unchanged and gets no deviceId.
            return "$url?deviceId=$deviceId"
        }
        return url
    }

    //==============================================================================================

    /**
     * Accessor for Web view
     */
    protected fun getWebView(): WebView {
        return wv
    }

    //==============================================================================================

    /**
     * Delivers data received from the web page to the activity and fragments that are [WebBridge]s
     * @param data the data received through the JavaScript interface
     */
    //----------------------------------------------------------------------------------------------
    protected open fun onDataReceived(data: RequestInfo) {
        // The activity receives the data before any fragment does.
        val action = DeliverDataAction(data)
        val hostActivity = activity
        // The is check alone already rejects null.
        if (hostActivity != null && hostActivity is WebBridge) {
            action(hostActivity)
        }
        // When the fragment is detached, activity is null, so nothing reaches the fragments.
        val fragments = activity?.supportFragmentManager?.fragments
        if (fragments != null) {
            checkFragments(action, fragments, WebBridge::class.java)
        }
    }

    //==============================================================================================

    /**
     * Attach the webview with appropriate settings
     */
    //----------------------------------------------------------------------------------------------
    protected open fun setupWebView() {
        // JavaScript must be on for the page to call PTWebViewInterface, and DOM storage lets the
        // page use localStorage.
        wv.settings.javaScriptEnabled = true
        wv.settings.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mixedContentMode only exists from API 21, which is why it is behind the version
            // check.
            wv.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // With multiple windows supported, target=_blank links and window.open reach
        // onCreateWindow instead of loading in this view.
        wv.settings.setSupportMultipleWindows(true)

        wv.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // The console line is assembled but not logged
                val tag = this@WebViewFragment::class.simpleName
                val debugInfo = "${consoleMessage.message()} -- From line " +
                        "${consoleMessage.lineNumber()} of ${consoleMessage.sourceId()}"
                return super.onConsoleMessage(consoleMessage)
            }

            // Takes the link from hitTestResult.extra, the element last hit in the view, and opens
            // it with ACTION_VIEW. resultMsg is never sent, so no child WebView is attached.
            override fun onCreateWindow(
                    view: WebView,
                    isDialog: Boolean, isUserGesture: Boolean ,resultMsg: Message
            ): Boolean {
                try {
                    val href = view.hitTestResult?.extra
                    if(href != null) {
                        view.context?.let { ctx ->
                            val intent =
                                    Intent(Intent.ACTION_VIEW, Uri.parse(href))
                            ctx.startActivity(intent)
                        }
                    }
                    // True is returned even when there is no href or no context and nothing was
                    // opened.
                    return true
                } catch (e: Exception) {
                    // Reached when startActivity throws, for example when no app handles the URI;
                    // the method then returns false.
                    error("Failed to open external link")
                }
                return false
            }

        }

        //------------------------------------------------------------------------------------------
        val client = ExternalLinkWebViewClient(
                onUrlRequiresExternalBrowser = { url ->
                    openExternalUrl(url)
                },
                onError = { errorCode, description ->
                    showLoadError(errorCode, description)
                }
        )
        // The argument is split on commas without trimming, so "a, b" keeps a leading space on
        // "b". A missing argument passes null.
        client.setExternalBrowserLinks(arguments?.getString("EXTERNAL_BROWSER_LINKS")?.split(","))
        wv.webViewClient = client

        //------------------------------------------------------------------------------------------
        wv.addJavascriptInterface(
                WebAppInterface(viewModel.getApi()) { data ->
                    onDataReceived(data)
                },
                "PTWebViewInterface"
        )

        // A coroutine is needed because getWebUrl is suspend. lifecycleScope ties it to the
        // fragment, so it is cancelled when the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            getWebView().loadUrl(getWebUrl())
        }

        // This runs right after launch returns. The launched block is dispatched later, so
        // onFinished reaches the bridges before loadUrl is called.
        notifyActivityFragments()
    }

    //==============================================================================================

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Setup runs only while an activity is attached; otherwise the error is logged and wv is
        // left unconfigured.
        if (activity ?: null != null) {
            // The view model is scoped to this fragment, and it must exist before setupWebView
            // builds WebAppInterface from it.
            viewModel = ViewModelProviders.of(this).get(ApiViewModel::class.java)

            setupWebView()

        } else {
            error("Broken activity state")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        val view = inflater.inflate(R.layout.ptwebview_fragment, container, false)
        wv = view.findViewById(R.id.ptwebviewWV)
        return view
    }

    /**
     * Gets web url string from the fragment arguments
     */
    protected open suspend fun getWebUrl(): String?  {
        // formatUrl runs only when the URL has a "{". A URL without braces is returned as is and
        // gets no deviceId query. The result is null when there are no arguments or no URL key.
        return arguments?.getString("URL")?.let {
            if(it.contains("{")) {
                formatUrl(it)
            } else {
                it
            }
        }
    }

    /**
     * Notifies the activity and fragments that are [WebBridge]s
     */
    fun notifyActivityFragments() {
        // NotifyActivityAction holds no state, so the single object is reused.
        val action = NotifyActivityAction
        val hostActivity = activity
        if (hostActivity != null && hostActivity is WebBridge) {
            action(hostActivity)
        }
        val fragments = activity?.supportFragmentManager?.fragments
        if (fragments != null) {
            checkFragments(action, fragments, WebBridge::class.java)
        }
    }

    /**
     * Passes a url that should be opened externally to the activity and fragments that are [WebBridge]s
     * @param url is an opened url
     */
    fun openExternalUrl(url: String) {
        // Each bridge gets onLoaded and then onMessage with the URL, in that order.
        val action = OpenExternalUrlAction(url)
        val hostActivity = activity
        if (hostActivity != null && hostActivity is WebBridge) {
            action(hostActivity)
        }
        val fragments = activity?.supportFragmentManager?.fragments
        if (fragments != null) {
            checkFragments(action, fragments, WebBridge::class.java)
        }
    }

    /**
     * Reports a load error to the activity and fragments that are [WebBridge]s
     * @param errorCode - error code number
     * @param failingUrl - a url of a page which failed to load
     */
    fun showLoadError(errorCode: Int, failingUrl: String) {
        // The parameter named failingUrl receives the description from the
        // ExternalLinkWebViewClient onError callback.
        val action = ReportLoadErrorAction(errorCode, failingUrl)
        val hostActivity = activity
        if (hostActivity != null && hostActivity is WebBridge) {
            action(hostActivity)
        }
        val fragments = activity?.supportFragmentManager?.fragments
        if (fragments != null) {
            checkFragments(action, fragments, WebBridge::class.java)
        }
    }

    //==============================================================================================
    // Actions
    //----------------------------------------------------------------------------------------------
    private class DeliverDataAction(private var data: RequestInfo) : (WebBridge) -> Unit {
        /**
         * Forwards the page data with null as the second argument of buildRequest.
         */
        override fun invoke(bridge: WebBridge) {
            bridge.buildRequest(data, null)
        }
    }

    //==============================================================================================
    private class OpenExternalUrlAction(private val url: String) : (WebBridge) -> Unit {
        override fun invoke(bridge: WebBridge) {
            bridge.onLoaded()
            bridge.onMessage(url)
        }
    }

    //==============================================================================================
    private class ReportLoadErrorAction(
            private val errorCode: Int, private val failingUrl: String
    ) : (WebBridge) -> Unit {
        override fun invoke(bridge: WebBridge) {
            // Passes the code and the text on unchanged as an event.
            bridge.onEvent(errorCode, failingUrl)
        }
    }

    //==============================================================================================
    private object NotifyActivityAction : (WebBridge) -> Unit {
        /**
         * Signals completion with onFinished and carries no payload.
         */
        override fun invoke(bridge: WebBridge) {
            bridge.onFinished()
        }
    }
}
