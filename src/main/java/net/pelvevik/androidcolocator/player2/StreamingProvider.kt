/*
 * Names the streaming services the player can report, with NoProvider for none.
 */
package net.pelvevik.androidcolocator.player2

enum class StreamingProvider(name: String?) {
    Spotify("Spotify"),
    Deezer("Deezer"),
    Qobuz("Qobuz"),
    Applemusic("Applemusic"),
    Soundcloud("Soundcloud"),
    Tidal("Tidal"),
    NoProvider("NoProvider");
}
