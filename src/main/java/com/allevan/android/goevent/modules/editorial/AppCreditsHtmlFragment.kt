/*
 * Builds the credits page HTML. It reads a content id stored as text under key 982735 and fetches
 * the HTML content for that id. It then wraps the content in a content div and fills its format
 * placeholders with app and device details. The result is null when the stored text is not an
 * integer, the fetched HTML is empty, or the fragment has no context.
 */
package com.allevan.android.goevent.modules.editorial

import com.allevan.android.goevent.goframework.manager.ConfigManager
import net.pelvevik.androidcolocator.common.AppInfo
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import net.pelvevik.androidcolocator.web.WebContentFragment

/**
 * Builds the app credits page from the HTML text whose id is stored under text key 982735,
 * filled in with app and device information.
 */
internal class AppCreditsHtmlFragment: WebContentFragment() {

    /**
     * The value of the outer let becomes the return value, so each failed step yields null rather
     * than an empty page.
     */
    override fun getWebContent(): String? {
        val stringId = getCreditsStringId()

        return stringId?.let {
            // 4: HTML string type
            val rawContent = textManager.getContent(it, 4, context)
            if (rawContent.isNotEmpty()) {
                // The raw content is wrapped before formatting, so the specifiers inside the
                // fetched HTML are what get filled.
                val contentFromStringWithContainer = "<div id=\"content\">$rawContent</div>"
                context?.let { context ->
                    val appInfo = AppInfo
                    val appName = appInfo.appName(context)
                    // Falls back to "Unknown" when no GC user id has been stored.
                    val gcId =
                            PreferenceStore("goevent", context)
                                    .getString(PreferenceKeys.gcUserIdKey(), "Unknown")
                    // The arguments fill positional specifiers in order: short name, app version,
                    // goevent version, then one string of the form "<app name> GC: <id>".
                    String.format(
                            contentFromStringWithContainer,
                            appInfo.shortName(context),
                            appInfo.appVersion(context),
                            appInfo.goeventVersion(),
                            "$appName GC: $gcId"
                    )
                }
            } else {
                null
            }
        }
    }

    private fun getCreditsStringId(): Int? {
        // toIntOrNull turns text that is not a number into null, and getWebContent passes that
        // null on instead of fetching content.
        return textManager.getString(982735).toIntOrNull()
    }

    /**
     * Resolved on every access rather than cached, so it uses whatever context the fragment has at
     * that moment.
     */
    private val textManager: ConfigManager
        get() = ConfigManager.getInstance(context)
}
