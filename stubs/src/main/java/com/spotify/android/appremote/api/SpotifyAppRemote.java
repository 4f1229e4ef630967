// Stand-in for the Spotify App Remote SDK (not served by Maven): only the members the app calls; it never finds the Spotify app.
package com.spotify.android.appremote.api;

import android.content.Context;

public class SpotifyAppRemote {

    private SpotifyAppRemote() {
    }

    public static boolean isSpotifyInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.spotify.music", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The real SDK binds to the Spotify app; without it the connection always fails. */
    public static void connect(Context context, ConnectionParams params, Connector.ConnectionListener listener) {
        listener.onFailure(new IllegalStateException("Spotify app remote is not available"));
    }

    public boolean isConnected() {
        return false;
    }
}
