/*
 * Adapts the Deezer SDK's RadioPlayer to DeezerPlayerBase by supplying a player factory and a play
 * hook. Both track callbacks run the base handling first and then log against the current item: a
 * start is logged with the Deezer track, and an end with event code 2.
 */
package net.pelvevik.androidcolocator.h7;

import android.app.Application;

import com.deezer.sdk.model.PlayableEntity;
import com.deezer.sdk.model.Track;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.player.RadioPlayer;
import com.deezer.sdk.player.exception.TooManyPlayersExceptions;
import com.deezer.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;

/**
 * Adapter for the deezer radio player
 */
public class RadioPlayerAdapter extends DeezerPlayerBase<RadioPlayer>
{
    public RadioPlayerAdapter(Application ctx)
    {
        super(ctx);
    }

    @Override
    public void onPlayTrack(PlayableEntity track)
    {
        // The base handling runs before logging. The cast throws ClassCastException if the entity
        // is not a Track.
        super.onPlayTrack(track);

        // Log track
        DeezerUtils.logTrackPlay((Track)track, getCurrentItem());
    }

    @Override
    public void onTrackEnded(PlayableEntity track)
    {
        // After the base handling, the end is logged with code 2 and the current item's id.
        super.onTrackEnded(track);

        // Log track
        logEvent(2, getCurrentItem().getId());
    }

    @Override
    protected RadioPlayer createPlayer(Application ctx, DeezerConnect conn, WifiAndMobileNetworkStateChecker network) throws DeezerError, TooManyPlayersExceptions
    {
        // Any DeezerError or TooManyPlayersExceptions from the SDK constructor propagates to the
        // caller.
        return new RadioPlayer(ctx, conn, network);
    }

    @Override
    protected void playItem(RadioPlayer player, GOAudioTrackItem item)
    {
        // A radio is started from the item's source id, converted by DeezerUtils.
        // TrackPlayerAdapter instead plays the item's own id.
        player.playRadio(DeezerUtils.toRadioId(item.getSourceId()));
    }
}
