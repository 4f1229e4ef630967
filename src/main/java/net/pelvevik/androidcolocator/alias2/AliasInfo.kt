/*
 * Holds a tag, name and property map, each of which may be null.
 */
package net.pelvevik.androidcolocator.alias2

data class AliasInfo(val tag: String?, val name: String?, val properties: Map<String, Any>?)
