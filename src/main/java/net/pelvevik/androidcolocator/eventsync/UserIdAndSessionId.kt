/*
 * Value pair emitted by the session stream: user id and session id.
 */
package net.pelvevik.androidcolocator.eventsync

data class UserIdAndSessionId(val userId: String, val sessionId: String)
