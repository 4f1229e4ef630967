// Stand-in for the Deezer Android SDK (not served by Maven): a player streams on a valid session only, and no
// Deezer account can be reached, so making one throws. Nothing plays.
package com.deezer.sdk.player;

import android.app.Application;

import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.player.event.PlayerWrapperListener;
import com.deezer.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayerWrapper {

    private final List<PlayerWrapperListener> listeners = new ArrayList<>();

    protected PlayerWrapper(Application app, DeezerConnect connect, WifiAndMobileNetworkStateChecker checker)
            throws DeezerError {
        if (!connect.isSessionValid()) {
            throw new DeezerError("No Deezer session");
        }
    }

    public void addPlayerListener(PlayerWrapperListener listener) {
        listeners.add(listener);
    }

    public void play() {
    }

    public void pause() {
    }

    public void stop() {
    }
}
