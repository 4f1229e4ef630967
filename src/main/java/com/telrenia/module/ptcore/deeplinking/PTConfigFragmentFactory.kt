/*
 * Matches a deeplink against a factory's fixed path and required query parameters. A matching link
 * is then split into event ID, config ID, optional module ID and the remaining parameters, which a
 * subclass turns into a fragment. canHandle should pass before getFragment runs, because
 * getFragment needs an event ID from either the link or PTCore.
 */
package com.telrenia.module.ptcore.deeplinking

import android.net.Uri
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.debug
import com.telrenia.module.ptcore.logging.warn
import java.net.URLEncoder

abstract class PTConfigFragmentFactory(path: String,
                                       private vararg val requiredParams: String) : PTFragmentFactory(path) {


    /**
     * Returns the first value of a query parameter, so for ?a=1&a=2 it returns 1 and logs a
     * warning; a missing parameter throws.
     */
    private fun getSingleParam(uri: Uri, paramName: String): String {
        val params = uri.getQueryParameters(paramName)

        if (params.size == 0) throw IllegalArgumentException("Param $paramName not found in deeplink: $uri!")
        if (params.size > 1) warn("Param $paramName is duplicated in a deeplink: $uri")

        return params[0]
    }

    override fun canHandle(deeplink: Uri): Boolean {
        debug("Looking for fragment for deeplink $deeplink")

        val pipeline = deeplink.pathSegments.iterator()
        // The link's first segment is ignored, so with factory segments [agenda] the link
        // /app/agenda compares only agenda against agenda.
        pipeline.next() // Skip the first element
        val dlPath = pathSegments.iterator()

        // Path match
        while (pipeline.hasNext() && dlPath.hasNext()) {
            // Factory segments are URL-encoded before comparison, so a factory segment "my list"
            // only matches a link segment that reads my+list.
            val requiredPath = URLEncoder.encode(dlPath.next(), "UTF-8")
            if (pipeline.next() != requiredPath) return false
        }
        // A leftover segment on either side means the lengths differ, and the link is rejected.
        if (pipeline.hasNext() || dlPath.hasNext()) return false

        return checkParameters(deeplink)
    }

    /**
     * Open to subclasses. This version needs an event ID from PTCore or the link, and a value for
     * every required parameter name.
     */
    protected open fun checkParameters(deeplink: Uri): Boolean {
        // Event ID
        if (PTCore.core.getEventId() == null)
            if (deeplink.getQueryParameter("platformEventId") == null) {
                warn("EventID is not defined globally, nor in deeplink")
                return false
            }

        // Parameters
        for (param in requiredParams)
            if (deeplink.getQueryParameter(param) == null) return false

        return true
    }

    override fun getFragment(deeplink: Uri): PTBaseFragment {
        val params = deeplink.queryParameterNames
        val moduleId = deeplink.getQueryParameter("platformModuleId")
        // Taken from the deeplink when present; otherwise the global event ID is used.
        val eventId = deeplink.getQueryParameter("platformEventId")?.let { getSingleParam(deeplink, "platformEventId") }
                ?: PTCore.core.getEventId()!!
        // After a match, this is the factory's last path segment, for example agenda in
        // /app/agenda.
        val configId = deeplink.lastPathSegment!!

        val paramsMap = HashMap<String, String>()
        // Every other query key is copied with its first value.
        for (key in params) {
            if (key == "platformModuleId") continue
            if (key == "platformEventId") continue
            paramsMap[key] = getSingleParam(deeplink, key)
        }

        return getFragment(eventId, configId, moduleId, paramsMap)
    }

    abstract fun getFragment(eventId: String, moduleConfigId: String, moduleId: String?, params: Map<String, String>): PTBaseFragment
}
