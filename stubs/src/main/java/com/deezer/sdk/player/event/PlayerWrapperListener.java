// Stand-in for the Deezer Android SDK (not served by Maven): a player's track events.
package com.deezer.sdk.player.event;

import com.deezer.sdk.model.PlayableEntity;

public interface PlayerWrapperListener {
    void onPlayTrack(PlayableEntity track);

    void onTrackEnded(PlayableEntity track);
}
