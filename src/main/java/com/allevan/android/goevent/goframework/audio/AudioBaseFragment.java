package com.allevan.android.goevent.goframework.audio;

import android.content.Intent;
import android.os.Bundle;

import com.allevan.android.goevent.goframework.GOBaseFragment;
import com.allevan.android.goevent.goframework.manager.PlayerManager;

/**
 * Base of the screens that play audio from their items: the shared player, the hooks for the
 * results of a playlist service (tracks, done, cancelled, error), and the share intent of what
 * plays.
 */
public abstract class AudioBaseFragment extends GOBaseFragment {

    protected PlayerManager getPlayerManager() {
        return PlayerManager.getInstance(requireContext());
    }

    public void onStopPlayback() {
        getPlayerManager().stop();
    }

    /** After a play starts, the options menu shows the stop action. */
    protected void onPlaybackStarted() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    protected void onServiceResult(boolean finished, Bundle resultData) {
    }

    protected void onSyncComplete(boolean finished, Bundle resultData) {
    }

    protected void onSyncCancelled(boolean finished, Bundle resultData) {
    }

    public void onSyncErrorReceived(int errorCode, Bundle errorData) {
    }

    /** The share intent of what plays; null when nothing does. */
    protected Intent createShareIntent() {
        return null;
    }
}
