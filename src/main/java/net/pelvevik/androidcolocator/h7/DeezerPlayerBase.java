package net.pelvevik.androidcolocator.h7;

import android.app.Application;
import android.util.Log;

import com.deezer.sdk.model.PlayableEntity;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.player.PlayerWrapper;
import com.deezer.sdk.player.event.PlayerWrapperListener;
import com.deezer.sdk.player.exception.TooManyPlayersExceptions;
import com.deezer.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

/**
 * A Deezer player for one kind of item: the SDK player is made on the app's Deezer session when
 * the first item plays. Pausing stops the player and resuming plays the item again.
 */
public abstract class DeezerPlayerBase<P extends PlayerWrapper> implements PlayerWrapperListener
{
    private final Application ctx;
    private P player;
    private GOAudioTrackItem currentItem;
    private int playbackType;

    public DeezerPlayerBase(Application ctx)
    {
        this.ctx = ctx;
    }

    /**
     * Plays the item; the playback type says how it was started, for the events logged.
     */
    public void play(GOAudioTrackItem item, int playbackType) throws DeezerError, TooManyPlayersExceptions
    {
        if (player == null)
        {
            player = createPlayer(ctx, ServiceConnector.getInstance(ctx).getDeezerConnect(), new WifiAndMobileNetworkStateChecker());
            player.addPlayerListener(this);
        }
        currentItem = item;
        this.playbackType = playbackType;
        playItem(player, item);
    }

    public void pausePlayback()
    {
        if (player != null)
        {
            player.stop();
        }
    }

    public void resumePlayback()
    {
        if (player != null && currentItem != null)
        {
            playItem(player, currentItem);
        }
    }

    @Override
    public void onPlayTrack(PlayableEntity track)
    {
    }

    @Override
    public void onTrackEnded(PlayableEntity track)
    {
    }

    protected P getPlayer()
    {
        return player;
    }

    protected GOAudioTrackItem getCurrentItem()
    {
        return currentItem;
    }

    protected int getPlaybackType()
    {
        return playbackType;
    }

    /**
     * Logs a listening event of the item.
     */
    protected void logEvent(int event, int itemId)
    {
        Log.i("Deezer", "event " + event + " of item " + itemId);
    }

    protected abstract P createPlayer(Application ctx, DeezerConnect conn, WifiAndMobileNetworkStateChecker network) throws DeezerError, TooManyPlayersExceptions;

    protected abstract void playItem(P player, GOAudioTrackItem item);
}
