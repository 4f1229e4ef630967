// Stand-in for the Spotify App Remote SDK (not served by Maven): only the members the app calls.
package com.spotify.android.appremote.api;

public interface Connector {

    interface ConnectionListener {
        void onConnected(SpotifyAppRemote spotifyAppRemote);

        void onFailure(Throwable error);
    }
}
