package com.allevan.android.goevent.goframework.audio;

import net.pelvevik.androidcolocator.player2.PlayerMode;

/**
 * The kind of audio link. Deezer lives and links of no known service are radio streams; the
 * streaming services play track lists.
 */
public enum AudioType {
    AudioTypeUnknown(PlayerMode.Radio),
    AudioTypeDeezerLive(PlayerMode.Radio),
    AudioTypeDeezerArtistLive(PlayerMode.Radio),
    AudioTypeDeezerPlaylist(PlayerMode.Playlist),
    AudioTypeSpotify(PlayerMode.Playlist),
    AudioTypeSoundcloud(PlayerMode.Playlist),
    AudioTypeQobuz(PlayerMode.Playlist),
    AudioTypeAppleMusic(PlayerMode.Playlist),
    AudioTypeTidal(PlayerMode.Playlist);

    private final PlayerMode playerMode;

    AudioType(PlayerMode playerMode) {
        this.playerMode = playerMode;
    }

    public PlayerMode getPlayerMode() {
        return playerMode;
    }

    public boolean isRadio() {
        return playerMode == PlayerMode.Radio;
    }
}
