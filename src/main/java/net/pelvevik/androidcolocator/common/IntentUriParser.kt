package net.pelvevik.androidcolocator.common

import android.content.Context
import android.content.Intent
import java.net.URISyntaxException

/**
 * Reads an "intent://" link into the intent it describes, or null when it is malformed.
 */
object IntentUriParser {

    fun parse(context: Context, url: String): Intent? =
        try {
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (e: URISyntaxException) {
            null
        }
}
