/*
 * Extends the form screen with a login state that decides which page is shown. The completed page
 * wins if the form is validated; otherwise the form page shows when the service reports a
 * connection, and the welcome page shows when it does not. Connection changes arrive through a
 * broadcast receiver registered on the host activity in onCreateView and unregistered in
 * onDestroyView, and each one reloads the page through refreshContent. The web client intercepts
 * the internal login link: it starts a subscription when disconnected and otherwise refreshes as
 * if just connected.
 */
package com.allevan.android.goevent.modules.editorial

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import net.pelvevik.androidcolocator.h7.ServiceConnector

/**
 * Base implementation for screens that present a web form tied to the Deezer login.
 */
open class DeezerFormHtmlFragment : FormHtmlFragment() {

    /**
     * Only ever compared, case-insensitively, against URLs the page tries to open; it is never
     * loaded.
     */
    private val loginUrl = "internal://deezerlogin"

    /**
     * Validation is checked first, so a user who completed the form sees the completed page even
     * while disconnected; without a context the id is -1.
     */
    override fun resolveContentId(): Int {
        val context = context ?: return -1

        return when {
            getFormType().getIsFormValidated(context) -> getFormType().htmlIdCompletedForm(context)
            ServiceConnector.getInstance(context).isConnected() -> getFormType().htmlIdForm(context)
            else -> getFormType().htmlIdWelcome(context)
        }
    }

    /**
     * Re-resolves instead of reusing contentId, so the page follows whichever state changed.
     */
    private fun refreshContent() {
        val contentId = resolveContentId()
        showContent(contentId)
    }

    /**
     * Both status hooks do the same reload; they exist separately so subclasses can react to
     * connect and disconnect differently.
     */
    open fun onDeezerConnected() = refreshContent()

    open fun onDeezerDisconnected() = refreshContent()

    open fun connectDeezer() {
        // Does not refresh the page itself; the page changes when a status broadcast reaches
        // statusReceiver or when onResume resolves a different id.
        ServiceConnector.getInstance(context!!).subscribe(activity, null, null)
    }

    // ---
    // FormHtmlFragment
    // ---

    override fun getWebContent(): String {
        // Records the resolved id before the HTML loads, so onResume and subclass page hooks can
        // tell which page is displayed.
        contentId = resolveContentId()
        return getHtml(contentId)
    }

    override val bodyPadding: Int
        get() = 0

    override fun getWebLocalContentViewClient(): WebViewClient =
            DeezerFormWebClient()

    /**
     * Only the status action is handled; the connect extra defaults to false, so a broadcast
     * without it counts as a disconnection.
     */
    private val statusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            when (intent.action) {
                "com.allevan.android.goevent.goframework.audio.deezer.action.DEEZER_CHANGE_STATUS" -> {
                    val isConnected = intent.getBooleanExtra("com.allevan.android.goevent.goframework.audio.deezer.DEEZER_CONNECT_STATUS", false)
                    if (isConnected) {
                        onDeezerConnected()
                    } else {
                        onDeezerDisconnected()
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // An incoming intent must carry the status action, and each category it carries must be
        // one of the two added here.
        val filter = IntentFilter()
        filter.addAction("com.allevan.android.goevent.goframework.audio.deezer.action.DEEZER_CHANGE_STATUS")
        filter.addCategory(activity?.packageName)
        filter.addCategory("com.allevan.android.goevent.goframework.audio.deezer.category.DEEZER_STATUS")

        val host = activity
        // Registered on the activity and remembered in receiverContext, so onDestroyView
        // unregisters from the same object; with no activity nothing is registered and
        // receiverContext stays null.
        host?.registerReceiver(statusReceiver, filter)
        receiverContext = host

        return view
    }

    /**
     * The context the status receiver was registered on, or null when nothing is registered.
     */
    private var receiverContext: Context? = null

    override fun onDestroyView() {
        // Clearing the field after unregistering keeps a repeated onDestroyView from unregistering
        // again, which Android rejects with IllegalArgumentException.
        receiverContext?.unregisterReceiver(statusReceiver)
        receiverContext = null
        super.onDestroyView()
    }

    /**
     * Both shouldOverrideUrlLoading overloads behave the same; any URL other than the login link
     * goes on to FormWebClient, which handles the form link.
     */
    protected open inner class DeezerFormWebClient : FormWebClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            // Returning true stops the WebView from trying to navigate to the internal login URL.
            return if (url.equals(loginUrl, ignoreCase = true)) {
                if (!ServiceConnector.getInstance(context!!).isConnected()) {
                    connectDeezer()
                } else {
                    onDeezerConnected()
                }
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            return if (url.equals(loginUrl, ignoreCase = true)) {
                if (!ServiceConnector.getInstance(context!!).isConnected()) {
                    connectDeezer()
                } else {
                    onDeezerConnected()
                }
                true
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }
    }
}
