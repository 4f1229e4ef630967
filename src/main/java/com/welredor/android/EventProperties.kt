package com.welredor.android

/**
 * The properties of a tracked event.
 */
class EventProperties(val properties: Map<String, Any?> = emptyMap()) {

    operator fun plus(other: EventProperties) = EventProperties(properties + other.properties)

    override fun equals(other: Any?) = other is EventProperties && other.properties == properties

    override fun hashCode() = properties.hashCode()

    override fun toString() = "EventProperties($properties)"

    companion object {
        fun of(vararg properties: Pair<String, Any?>) = EventProperties(mapOf(*properties))
    }
}
