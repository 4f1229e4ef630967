/*
 * Turns a JSON string into a new list of audio track items. It hands the parsed object, the id and
 * the premium flag to the connector's parseNestedTracks, which fills the list.
 */
package net.pelvevik.androidcolocator.premium;

import com.allevan.android.goevent.gcframework.util.ParsingException;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.ArrayList;

import net.pelvevik.androidcolocator.connector.SpotifyConnector;

import org.json.JSONException;
import org.json.JSONObject;

public class NestedTrackParser extends PremiumAware {
    public NestedTrackParser(boolean isPremium) {
        super(isPremium);
    }

    public ArrayList<GOAudioTrackItem> parseTracks(String id, String trackListJSON) throws ParsingException {
        ArrayList<GOAudioTrackItem> items = new ArrayList<>();

        try {
            JSONObject value = new JSONObject(trackListJSON);
            SpotifyConnector.parseNestedTracks(id, value, items, isPremium());
        } catch (JSONException e) {
            throw new ParsingException("Unable to parse JSON stream", e);
        }

        return items;
    }
}
