package net.pelvevik.androidcolocator.errors

/**
 * A playback failure the player has already reported itself, so callers show no further error.
 */
class PlaybackException(message: String?) : Exception(message)
