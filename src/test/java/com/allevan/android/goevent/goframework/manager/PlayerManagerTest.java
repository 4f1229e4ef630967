package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.allevan.android.goevent.goframework.audio.AudioType;
import com.allevan.android.goevent.goframework.audio.AudioUtils;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.player.PlayerState;
import com.allevan.android.goevent.modules.base.audio.player.PlayerStateLiveData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerManagerTest {

    @Test
    public void trackWithoutUrlReportsErrorForItsSource() {
        Context context = RuntimeEnvironment.getApplication();
        PlayerStateLiveData states = new PlayerStateLiveData(context);
        ArrayList<PlayerState> received = new ArrayList<>();
        states.observeForever(received::add);

        GOAudioTrackItem track = new GOAudioTrackItem(AudioType.AudioTypeTidal, null);
        track.setSourceUrl("https://tidal.com/album/1");
        ArrayList<GOAudioTrackItem> tracks = new ArrayList<>();
        tracks.add(track);
        PlayerManager.getInstance(context).playTracks(tracks, 0, null);
        ShadowLooper.idleMainLooper();

        PlayerState last = received.get(received.size() - 1);
        assertEquals(3, last.status());
        assertEquals(AudioUtils.getSourceType("https://tidal.com/album/1"), last.sourceType());
    }
}
