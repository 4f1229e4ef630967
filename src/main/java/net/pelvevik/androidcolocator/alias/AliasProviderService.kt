package net.pelvevik.androidcolocator.alias

import arrow.core.toOption
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger

/**
 * What a registered alias provider hands its identities to.
 */
class AliasProviderService(
    private val aliasStorage: IdentityPublisher,
    private val errorLogger: ErrorLogger
) {
    fun updateIdentity(tag: String, identity: String?, properties: Map<String, Any>) {
        try {
            aliasStorage.updateIdentity(identity.toOption(), tag, properties)
        } catch (e: Exception) {
            errorLogger.reportError("Unable to update identity for $tag", e)
        }
    }
}
