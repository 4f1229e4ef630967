package net.pelvevik.androidcolocator.alias

import arrow.core.Some
import com.welredor.android.Alias

/**
 * Stores the aliases the app sets on the SDK, each under its own tag.
 */
class CustomAliasProvider(private val aliasStorage: IdentityPublisher) {

    fun setAliases(aliases: List<Alias>) {
        aliases.forEach { aliasStorage.updateIdentity(Some(it.identity), it.tag, it.properties) }
    }
}
