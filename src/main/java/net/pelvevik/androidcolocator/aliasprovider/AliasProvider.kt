package net.pelvevik.androidcolocator.aliasprovider

import net.pelvevik.androidcolocator.alias.AliasProviderService

/**
 * Gives the SDK the user's identity under one tag. The identity is kept, and handed to the
 * service once the SDK registers one; a null service stops the hand-over.
 */
abstract class AliasProvider(val tag: String) {

    private var service: AliasProviderService? = null

    var identity: String? = null
        private set

    private var properties: Map<String, Any> = emptyMap()

    @Synchronized
    fun register(service: AliasProviderService?) {
        this.service = service
        if (identity != null) {
            service?.updateIdentity(tag, identity, properties)
        }
    }

    @Synchronized
    protected fun updateIdentity(identity: String?, properties: Map<String, Any> = emptyMap()) {
        this.identity = identity
        this.properties = properties
        service?.updateIdentity(tag, identity, properties)
    }
}
