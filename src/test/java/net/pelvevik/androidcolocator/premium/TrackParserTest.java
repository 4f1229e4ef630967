package net.pelvevik.androidcolocator.premium;

import static org.junit.Assert.assertEquals;

import com.allevan.android.goevent.gcframework.util.ParsingException;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackParserTest {

    private static final String TRACK = "{\"name\":\"Song\",\"uri\":\"spotify:track:1\",\"preview_url\":\"https://p/1.mp3\",\"duration_ms\":180000,"
            + "\"artists\":[{\"name\":\"Band\"}],\"album\":{\"name\":\"Record\",\"images\":[{\"url\":\"https://i/640\"},{\"url\":\"https://i/64\"}]}}";

    @Test
    public void playlistEntriesGivePreviewsToFreeUsersAndUrisToPremiumOnes() throws ParsingException {
        String playlist = "{\"items\":[{\"track\":" + TRACK + "}]}";

        ArrayList<GOAudioTrackItem> free = new NestedTrackParser(false).parseTracks("pl1", playlist);
        assertEquals(1, free.size());
        GOAudioTrackItem item = free.get(0);
        assertEquals("https://p/1.mp3", item.getUrl());
        assertEquals("Song", item.getTrackName());
        assertEquals("Band", item.getArtistName());
        assertEquals("https://i/640", item.getImageUrl());
        assertEquals("pl1", item.getSourceId());
        assertEquals(180000, item.duration());

        assertEquals("spotify:track:1", new NestedTrackParser(true).parseTracks("pl1", playlist).get(0).getUrl());
    }

    @Test(expected = ParsingException.class)
    public void malformedAlbumFailsThePairEvenWithValidTracks() throws ParsingException {
        new PairTrackParser(false).parseTracks("al1", "{\"items\":[]}", "{not json");
    }
}
