package net.pelvevik.androidcolocator.spotify;

/**
 * Kinds of Spotify links, from their path: open.spotify.com/playlist/..., /album/..., an artist
 * (its top tracks), a podcast show or episode; spotify: URIs use ':' for '/'.
 */
public class SpotifyHelper {

    public static boolean isPlaylistUrl(String url) {
        return hasPart(url, "playlist");
    }

    public static boolean isTopTracksUrl(String url) {
        return hasPart(url, "artist");
    }

    public static boolean isAlbumUrl(String url) {
        return hasPart(url, "album");
    }

    public static boolean isPodcastUrl(String url) {
        return hasPart(url, "show") || hasPart(url, "episode");
    }

    private static boolean hasPart(String url, String part) {
        return url != null && (url.contains("/" + part + "/") || url.contains(":" + part + ":"));
    }
}
