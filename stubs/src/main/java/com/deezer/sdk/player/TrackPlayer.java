// Stand-in for the Deezer Android SDK (not served by Maven): plays single tracks; see PlayerWrapper.
package com.deezer.sdk.player;

import android.app.Application;

import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

public class TrackPlayer extends PlayerWrapper {

    public TrackPlayer(Application app, DeezerConnect connect, WifiAndMobileNetworkStateChecker checker)
            throws DeezerError {
        super(app, connect, checker);
    }

    public void playTrack(long trackId) {
    }
}
