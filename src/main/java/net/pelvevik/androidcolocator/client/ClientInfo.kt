package net.pelvevik.androidcolocator.client

/**
 * What the SDK knows of the client: its session id and the client details sent with events.
 */
interface ClientInfo {
    val sessionId: String?

    val client: Map<String, Any?>
}
