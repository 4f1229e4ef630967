/*
 * Holds shared helpers for the app module. The tag path runs on an IO coroutine: it fetches tags,
 * normalises them, and encodes them as JSON. It then hands them to the store as a custom value on
 * the main thread. The other helpers build a remote template fetcher, check strings, parse Uris
 * without throwing, and open a patron page fragment from a hub.
 */
package com.telrenia

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.modules.store.SetCustomValue
import com.allevan.android.goevent.modules.store.StoreManager
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.api.templates.fetchers.PTRemoteTemplateFetcher
import com.telrenia.module.ptcore.logging.verbose
import com.telrenia.module.ptcore.logging.warn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.pelvevik.androidcolocator.ids.WebViewFragment
import net.pelvevik.androidcolocator.ids.patronPageFragment

/**
 * Both null and "" give null, so callers can skip remote fetching; any other string is passed on
 * unchecked.
 */
fun createTemplateFetcher(fetchUrl: String?): IJsonConfigFetcher? {
    if(fetchUrl.isNullOrEmpty())
        return null

    return PTRemoteTemplateFetcher(fetchUrl)
}

fun fetchTags(refresh: Boolean) {
    GlobalScope.launch(Dispatchers.IO) {
        val tags = PTCore.core.getApiForEvent().getTags(refresh)
        if(tags.isEmpty()) return@launch

        // Only empty strings are dropped; blank ones like " " survive, and upper-casing uses the
        // default locale, e.g. ["vip","","staff"] becomes ["VIP","STAFF"].
        val formattedTags = tags.filter { it.isNotEmpty() }
            .map { tag -> tag.toUpperCase() }
        val key = ConfigManager.getInstance(PTCore.core.context).getString(813808)
        val json = Gson().toJson(formattedTags)
        val setCustomValue = SetCustomValue(
            key = key,
            value = json
        )
        verbose("tags equal $json")
        // The store dispatch is posted to the main looper, so it always runs on the main thread,
        // not the IO thread.
        Handler(Looper.getMainLooper()).post {
            dispatchValue(setCustomValue)
        }
    }
}

private fun dispatchValue(value: SetCustomValue) {
    StoreManager.from(PTCore.core.context).store.dispatch(value)
}

/**
 * True when the string has any non-whitespace character, so "  " counts as not registered.
 */
fun String.isRegistered() = !isBlank()


/**
 * Any exception is logged with the input and turned into null, so callers must handle a null Uri.
 */
fun String.parseUri(): Uri? = try {
    Uri.parse(this)
} catch (e: Exception) {
    warn(e, "Failed to parse Uri: $this")
    null
}

fun PTHub.buildModuleRequest(moduleType: PatronPage, pageId: String? = null): WebViewFragment =
    patronPageFragment(this,
        moduleType.urlPath,
        pageId)
