/*
 * Routes a deeplink to the first factory in the list that accepts it, and also keeps a keyed table
 * of deeplink mappings. getFragmentOrThrow throws when no factory matches. getFragmentOrNull logs
 * any exception, including one thrown inside a factory, and returns null instead. Fragment lookup
 * never reads the mapping table.
 */
package com.telrenia.module.ptcore.deeplinking

import android.net.Uri
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.warn

/**
 * A map passed in is changed in place, so its owner sees every added or removed mapping.
 */
class PTDeeplinkHandler(
    private val factories: List<PTFragmentFactory>,
    private val mappings: MutableMap<String, PTDeeplinkMapping> = HashMap()
) {

    /**
     * An existing mapping under the same key is replaced.
     */
    fun addMapping(key: String, deeplink: String) {
        this.mappings[key] = PTDeeplinkMapping(deeplink)
    }

    fun addMapping(key: String, deeplink: PTDeeplinkMapping) {
        this.mappings[key] = deeplink
    }

    fun clearMappings() {
        this.mappings.clear()
    }

    fun getMapping(key: String): PTDeeplinkMapping? {
        return mappings[key]
    }

    fun getFragmentOrNull(deeplink: Uri): PTBaseFragment? {
        return try {
            getFragmentOrThrow(deeplink)
        } catch (e: Exception) {
            warn(e)
            null
        }
    }

    /**
     * Factory order matters: the first factory whose canHandle returns true wins, even if a later
     * one also matches.
     */
    fun getFragmentOrThrow(deeplink: Uri): PTBaseFragment {
        for (factory in factories) {
            if (factory.canHandle(deeplink)) return factory.getFragment(deeplink)
        }
        throw UnsupportedOperationException("No handlers for deeplink: $deeplink!")
    }

    fun hasMapping(key: String): Boolean {
        return this.mappings.containsKey(key)
    }

    /**
     * The links come out in the map's iteration order, which a HashMap does not define.
     */
    fun mappingsLinksList(): Collection<String> {
        return this.mappings.values.map { it.deeplink }
    }

    fun removeMapping(key: String) {
        this.mappings.remove(key)
    }
}
