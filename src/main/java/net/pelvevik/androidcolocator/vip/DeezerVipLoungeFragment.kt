/*
 * Shows a VIP lounge web form whose URL comes from a configured project tag and token, prefills
 * user fields from stored preferences and fills a shows dropdown from the local database. After
 * each page load the base client runs the prefill script, then this client injects helper
 * functions and calls one of them once per matching show. Loading the finish URL stores a
 * completion flag before the activity finishes.
 */
package net.pelvevik.androidcolocator.vip

import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allevan.android.goevent.gcframework.util.DateFormatter
import com.allevan.android.goevent.goframework.manager.ConfigManager
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.fancam.CursorUtils
import net.pelvevik.androidcolocator.sql.DatabaseQueries
import net.pelvevik.androidcolocator.database.DatabaseManager
import java.util.Locale

class DeezerVipLoungeFragment : VipWebFragment() {

    override val pageMode = PageMode.DeezerVipLounge

    /**
     * Recomputed on every read and the setter discards assignments, so the caching in the base
     * webUrl does not apply here; null without a context.
     */
    override var formUrl: String?
        get() {
            val context = this.context ?: return null
            val configManager = ConfigManager.getInstance(context)
            // An empty or null configured tag falls back to a fixed default tag, and an empty or
            // null token becomes an empty string.
            val formProjectTag = configManager.getString(502212).let {
                if (TextUtils.isEmpty(it)) "summerfest-2022" else it
            }
            val formToken = configManager.getString(502213).let {
                if (TextUtils.isEmpty(it)) "" else it
            }
            return UrlBuilder.buildUrl(context, formProjectTag, formToken)
        }
        set(value) {}

    override val userScript: String?
        get() {
            val context = this.context ?: return ""
            val deezerPreference = PreferenceStore(PreferenceKeys.deezerKey(), context)
            // Each stored value is escaped before it goes inside single quotes, so a quote in a
            // name cannot end the JavaScript string; missing values become empty fields.
            return String.format(
                Locale.US,
                "\n                    javascript:(function() {\n                            document.getElementById('DeezerID').value='%s';\n                            document.getElementById('name').value='%s';\n                            document.getElementById('prenom').value='%s';\n                            document.getElementById('mail').value='%s';\n                        })();\n                ",
                escapeJs(deezerPreference.getString("id", "")),
                escapeJs(deezerPreference.getString("lastname", "")),
                escapeJs(deezerPreference.getString("firstname", "")),
                escapeJs(deezerPreference.getString("email", ""))
            )
        }

    /**
     * The finish URL is the form URL with a configured suffix appended; the base client compares
     * each loaded URL to it exactly.
     */
    override val baseUrl: String?
        get() = formUrl + ConfigManager.getInstance(context!!).getString(502208)

    override val webContentViewClient: WebViewClient?
        get() = VipLoungePageFinishedClient(baseUrl, userScript)

    override val bodyPadding: Int
        get() = 0

    private inner class VipLoungePageFinishedClient(finishUrl: String?, pageScript: String?) : VipWebViewClient(finishUrl, pageScript) {
        /**
         * Super first runs the prefill script and may finish; injectedScript must load before
         * addShowsToDropdown because each item it adds calls addItemInDeezerShowsDropdown, which
         * that script defines.
         */
        override fun onPageFinished(webview: WebView, url: String) {
            super.onPageFinished(webview, url)
            webview.loadUrl(injectedScript)
            addShowsToDropdown(webview)
        }
    }

    /**
     * Returns one array per show whose tags contain the configured tag, ordered by start date,
     * start time and localized title, holding id, title, formatted date and formatted time in that
     * order; empty when the cursor is null.
     */
    private fun queryShows(): ArrayList<Array<String>> {
        val db = DatabaseManager.getInstance(context!!).database
        // Single quotes are doubled so the tag stays inside the SQL literal; for tag vip the
        // clause becomes LIKE '%vip%', as %% in the format yields one percent sign.
        val formattedTag = ConfigManager.getInstance(context!!).getString(502218).replace("'", "''")
        val query = String.format(
            Locale.US,
            "SELECT ShowsExtended._id               AS Id, ShowsExtended.object_type       AS ObjectType, ShowsExtended.object_id         AS ObjectId, ShowsExtended.object_title             AS Title, ShowsExtended.date_start        AS DateStart, ShowsExtended.time_start        AS TimeStart, ShowsExtended.ref_date          AS RefDate FROM ShowsExtended WHERE ShowsExtended.tags LIKE '%%%1\$s%%' ORDER BY ShowsExtended.date_start ASC, ShowsExtended.time_start ASC, ShowsExtended.object_title COLLATE LOCALIZED ASC",
            formattedTag
        )
        val cursor = DatabaseQueries.query(db, query)
        val shows = ArrayList<Array<String>>()
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val showID = CursorUtils.getInt(cursor, "Id")
                val title: String = CursorUtils.getString(cursor, "Title")
                val refDate = CursorUtils.getDate(cursor, "RefDate")
                val startTime = CursorUtils.getTime(cursor, "TimeStart")
                val dateString: String = DateFormatter.format(context!!, DateFormatter.Format.EEE, refDate);
                val timeString: String = DateFormatter.format(context!!, DateFormatter.Format.HHmm, startTime)
                shows.add(arrayOf(showID.toString(), title, dateString, timeString))
            }
            cursor.close()
        }
        return shows
    }

    private fun addShowsToDropdown(webView: WebView?) {
        val shows = queryShows()
        if(!shows.isEmpty()) {
            for (item in shows) {
                // The label reads date, time, title: date D, time T and title X give "D, T, X",
                // escaped and passed inside double quotes as both option value and text.
                val label = escapeJs(item[2] + ", " + item[3] + ", " + item[1])
                val script = "javascript:addItemInDeezerShowsDropdown" + "(\"" + label + "\", \"" + label + "\");"
                webView?.loadUrl(script)
            }
        }
    }

    /**
     * Escapes a value for use inside a quoted JavaScript string literal.
     */
    private fun escapeJs(value: String?): String? =
        value?.replace("\\", "\\\\")?.replace("\"", "\\\"")?.replace("'", "\\'")

    /**
     * Stores the completion flag in the goevent preferences before the base class sets the result
     * and finishes the activity.
     */
    override fun finishWithResult() {
        context?.let {
            PreferenceStore("goevent", it).edit().putBoolean(PreferenceKeys.deezerVipLoungeFormCompletedKey(), true)?.apply()
        }
        super.finishWithResult()
    }
}
