package net.pelvevik.androidcolocator.player2

/**
 * How a source plays: a list of tracks, or a continuous radio stream.
 */
enum class PlayerMode {
    Playlist,
    Radio;
}
