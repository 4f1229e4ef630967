package net.pelvevik.androidcolocator.identity

/**
 * An identity source the engine waits for: ready once it has an identity, known by its id.
 */
interface IdentityProvider {
    fun isReady(): Boolean

    fun getId(): String
}
