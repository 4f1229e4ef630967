/*
 * Fixes the form type to the VIP lounge and installs a web client that personalises the form page.
 * After that page finishes loading, the client runs a script once per client instance. The script
 * appends the stored first name to the first element with the class DeezerUser.
 */
package com.allevan.android.goevent.modules.editorial

import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.Locale
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.preferences.PreferenceStore

/**
 * Deezer VIP Lounge specific implementation for [DeezerFormHtmlFragment]
 */
internal class DeezerVipLoungeHtmlFragment : DeezerFormHtmlFragment() {

    /**
     * Parent classes use this value to choose page ids, read and store the validation flag, and
     * build the form intent.
     */
    override fun getFormType(): FormType {
        return FormType.DeezerVipLounge
    }

    override fun getWebLocalContentViewClient(): WebViewClient =
            DeezerVipLoungeWebClient()

    protected inner class DeezerVipLoungeWebClient : DeezerFormWebClient() {

        // Set after the first injection, so later loads of the form page through the same client
        // do not append the name again.
        private var scriptInjected = false

        override fun onPageFinished(webview: WebView, url: String) {
            super.onPageFinished(webview, url)

            val context = context
            // Compares the id recorded by getWebContent or showContent against the current form
            // id; htmlIdForm re-reads premium status each time, so this id can vary.
            if (context != null // invalid context
                    && contentId == FormType.DeezerVipLounge.htmlIdForm(context)
                    && !scriptInjected) {
                webview.loadUrl(buildUserNameScript())
                scriptInjected = true
            }
        }

        private fun buildUserNameScript(): String {
            // Without a context the script is empty, though onPageFinished only calls this after
            // checking the context.
            val context = context ?: return ""
            val deezerPrefs = PreferenceStore(PreferenceKeys.deezerKey(), context)
            // The name is inserted into markup inside a single-quoted script string
            val firstName = TextUtils.htmlEncode(deezerPrefs.getString("firstname", "").toString())
                    .replace("\\", "\\\\")
            // The name arrives HTML-encoded with its backslashes doubled, so O'Neil becomes
            // O&#39;Neil and cannot end the quoted string early; it is appended after a space to
            // the element's existing markup.
            return String.format(
                    Locale.US,
                    "\n" +
                            "                    javascript:(function() {\n" +
                            "                    document.getElementsByClassName('DeezerUser')[0].innerHTML += ' %s';\n" +
                            "                    })();\n" +
                            "                    ",
                    firstName)
        }
    }
}
