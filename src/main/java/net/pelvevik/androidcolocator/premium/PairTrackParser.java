/*
 * Builds a list of audio track items from two JSON strings, a track and an album. The connector's
 * parsePairTracks receives both parsed objects, the id and the premium flag, and fills the list.
 */
package net.pelvevik.androidcolocator.premium;

import com.allevan.android.goevent.gcframework.util.ParsingException;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.ArrayList;

import net.pelvevik.androidcolocator.connector.SpotifyConnector;

import org.json.JSONException;
import org.json.JSONObject;

public class PairTrackParser extends PremiumAware {
    public PairTrackParser(boolean isPremium) {
        super(isPremium);
    }

    public ArrayList<GOAudioTrackItem> parseTracks(String id, String trackJSON, String albumJSON) throws ParsingException {
        ArrayList<GOAudioTrackItem> items = new ArrayList<>();

        try {
            JSONObject trackValue = new JSONObject(trackJSON);
            // Both strings are parsed before the connector runs, so bad album JSON fails the call
            // even when the track JSON is valid, and the connector is never called.
            JSONObject albumValue = new JSONObject(albumJSON);
            SpotifyConnector.parsePairTracks(id, trackValue, albumValue, items, isPremium());
        } catch (JSONException e) {
            throw new ParsingException("Unable to parse JSON stream", e);
        }

        return items;
    }
}
