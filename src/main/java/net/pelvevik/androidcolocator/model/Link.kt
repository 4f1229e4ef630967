/*
 * A link value made of a required URL plus an optional resolver type, name, description and
 * Intent. toString returns only the url, so printing a link or a list of links shows the raw URLs.
 * equals compares all five fields, including the private type.
 */
package net.pelvevik.androidcolocator.model

import android.content.Intent
import net.pelvevik.androidcolocator.common.LinkResolver

class Link(
    private val type: LinkResolver.LinkType?,
    val url: String,
    val name: String?,
    val description: String?,
    val intent: Intent?
) {
    override fun toString(): String = url

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Link) return false
        return type == other.type &&
            url == other.url &&
            name == other.name &&
            description == other.description &&
            intent == other.intent
    }

    /**
     * Null type, name, description or intent each contribute 0, so this never throws. url is
     * non-null.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + intent.hashCode()
        return result
    }
}
