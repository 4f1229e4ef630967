/*
 * Base screen that shows one of several HTML contents fetched by id, chosen by the form type and
 * by whether its form is validated. contentId records the page currently displayed. getWebContent
 * sets it for the first load, and showContent updates it on every reload. onResume reloads only
 * when the resolved id has changed. Tapping the internal form link opens the form for a result,
 * which sets the validation flag and reloads the page.
 */
package com.allevan.android.goevent.modules.editorial

import android.app.Activity
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allevan.android.goevent.goframework.manager.ConfigManager
import net.pelvevik.androidcolocator.web.WebContentFragment

/**
 * Parent class for screens that present a form and show a different HTML page depending on
 * whether that form has been completed.
 */
open class FormHtmlFragment : WebContentFragment() {

    /**
     * With None every page id is -1 and no form intent exists, so subclasses override this to get
     * working pages.
     */
    open fun getFormType() = FormType.None

    /**
     * Two-state choice between the completed page and the welcome page; without a context it
     * returns -1.
     */
    protected open fun resolveContentId(): Int {
        val context = context ?: return -1
        val welcomeId = getFormType().htmlIdWelcome(context)
        return if (getFormType().getIsFormValidated(context)) getFormType().htmlIdCompletedForm(context) else welcomeId
    }

    protected fun getHtml(stringId: Int): String {
        // 4: HTML string type
        return ConfigManager.getInstance(context).getContent(stringId, 4, context)
    }

    /**
     * Updating contentId here keeps onResume and subclass page hooks comparing against the page
     * that is now shown.
     */
    public fun showContent(stringId: Int) {
        val data = getHtml(stringId)
        contentId = stringId
        loadContent(data)
    }

    open fun startForm(intent: Intent) {
        // The fixed request code lets onActivityResult tell this result apart from others
        // delivered to the fragment.
        startActivityForResult(intent, REQUEST_NEW_FORM_STATUS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val context = context
        if (null != context && requestCode == REQUEST_NEW_FORM_STATUS) {
            // Any result other than RESULT_OK, including a cancel, stores not validated, so
            // leaving the form clears a previously completed state.
            getFormType().setIsFormValidated(context, resultCode == Activity.RESULT_OK)
            showContent(resolveContentId())
        }
    }

    override fun onResume() {
        super.onResume()
        // Comparing with contentId avoids reloading the WebView on every resume; a reload happens
        // only when state changed while the screen was away.
        val resolvedContentId = resolveContentId()
        if (resolvedContentId != contentId) {
            showContent(resolvedContentId)
        }
    }

    override fun getWebContent(): String {
        contentId = resolveContentId()
        return getHtml(contentId)
    }

    override fun getWebLocalContentViewClient(): WebViewClient =
            FormWebClient()

    protected open inner class FormWebClient : WebContentClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            // The form link is intercepted only when the form type yields an intent; for None it
            // falls through to the parent client.
            val intent = context?.let { getFormType().formToPresent(it) }

            return when {
                url.equals("internal://form", ignoreCase = true) && intent != null -> {
                    startForm(intent)
                    true
                }

                else -> {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }
        }

        // Same handling as the string overload, for the request-based callback.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            val intent = context?.let { getFormType().formToPresent(it) }

            return when {
                url.equals("internal://form", ignoreCase = true) && intent != null -> {
                    startForm(intent)
                    true
                }

                else -> {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }
        }
    }

    companion object {

        private const val REQUEST_NEW_FORM_STATUS = 98
    }
}
