package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer

import com.allevan.android.goevent.goframework.audio.AudioType
import net.pelvevik.androidcolocator.common.LinkResolver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeezerLinksTest {

    @Test
    fun deezerLinksPlayAsLiveArtistLiveOrPlaylist() {
        assertEquals(AudioType.AudioTypeDeezerLive, LinkResolver.getAudioType("https://www.deezer.com/radio/30901"))
        assertEquals(AudioType.AudioTypeDeezerArtistLive, LinkResolver.getAudioType("https://www.deezer.com/artist/27/radio"))
        assertEquals(AudioType.AudioTypeDeezerPlaylist, LinkResolver.getAudioType("https://www.deezer.com/playlist/908622995"))
    }
}
