package net.pelvevik.androidcolocator.alias

import net.pelvevik.androidcolocator.aliasprovider.AliasProvider
import net.pelvevik.androidcolocator.identity.IdentityProvider

/**
 * Holds the identity the app sets on the SDK itself, under the "default" tag.
 */
class DefaultAliasProvider : AliasProvider(TAG), IdentityProvider {

    fun setIdentity(userId: String) = updateIdentity(userId)

    override fun isReady(): Boolean = identity != null

    override fun getId(): String = tag

    companion object {
        private const val TAG = "default"
    }
}
