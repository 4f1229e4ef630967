package net.pelvevik.androidcolocator.alias2

/**
 * Every field except staleProperties may be null; two entities with the same values compare equal.
 */
data class AliasEntity(
    val tag: String?,
    val name: String?,
    val properties: Map<String, Any>?,
    val welredorId: String?,
    val staleProperties: Boolean
)
