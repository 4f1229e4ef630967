package net.pelvevik.androidcolocator.alias

import arrow.core.Option

/**
 * Stores the identity given under a tag; no identity removes the tag's alias.
 */
interface IdentityPublisher {
    fun updateIdentity(identity: Option<String>, tag: String, properties: Map<String, Any>)
}
