/*
 * Adapts the Deezer SDK's TrackPlayer to DeezerPlayerBase. Pause and resume go straight to the SDK
 * player instead of the base, and nothing happens before a player exists. When a track ends, the
 * event code that is logged depends on the playback type.
 */
package net.pelvevik.androidcolocator.h7;

import android.app.Application;

import com.deezer.sdk.model.PlayableEntity;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.player.TrackPlayer;
import com.deezer.sdk.player.exception.TooManyPlayersExceptions;
import com.deezer.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

public class TrackPlayerAdapter extends DeezerPlayerBase<TrackPlayer>
{
    public TrackPlayerAdapter(Application ctx)
    {
        super(ctx);
    }

    @Override
    public void pausePlayback()
    {
        // The player may still be null, so pausing quietly does nothing until one is created.
        if (getPlayer() != null)
        {
            // Deezer has a specific pause method
            getPlayer().pause();
        }

        // @NOTE: Don't call super
    }

    @Override
    public void resumePlayback()
    {
        // As with pause, this is a no-op while no player exists.
        if (getPlayer() != null)
        {
            // Deezer has a specific play method
            getPlayer().play();
        }

        // @NOTE: Don't call super
    }

    @Override
    public void onTrackEnded(PlayableEntity track)
    {
        // Playback type 1 logs code 6, type 3 logs nothing, and any other type logs code 3, all
        // with the current item's id.
        super.onTrackEnded(track);

        // Log track
        if (getPlaybackType() == 1)
        {
            logEvent(6, getCurrentItem().getId());
        }
        else if (getPlaybackType() != 3)
        {
            logEvent(3, getCurrentItem().getId());
        }
    }

    @Override
    protected TrackPlayer createPlayer(Application ctx, DeezerConnect conn, WifiAndMobileNetworkStateChecker network) throws DeezerError, TooManyPlayersExceptions
    {
        return new TrackPlayer(ctx, conn, network);
    }

    @Override
    protected void playItem(TrackPlayer player, GOAudioTrackItem item)
    {
        // Plays by the item's own id rather than its source id.
        player.playTrack(item.getId());
    }
}
