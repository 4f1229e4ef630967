package net.pelvevik.androidcolocator.connector;

import com.allevan.android.goevent.goframework.audio.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads Spotify Web API track documents into track items. A premium user plays the full track
 * through its Spotify uri, any other user the 30 second preview.
 */
public final class SpotifyConnector {

    private SpotifyConnector() {
    }

    /** A single track object. */
    public static void parseSimpleTracks(String id, JSONObject track, ArrayList<GOAudioTrackItem> items, boolean premium) throws JSONException {
        items.add(parseTrack(id, track, track.optJSONObject("album"), premium));
    }

    /** A list of track objects under "tracks", as an artist's top tracks. */
    public static void parseListTracks(String id, JSONObject value, ArrayList<GOAudioTrackItem> items, boolean premium) throws JSONException {
        JSONArray tracks = value.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            items.add(parseTrack(id, track, track.optJSONObject("album"), premium));
        }
    }

    /** A page of playlist entries under "items", each holding its track under "track". */
    public static void parseNestedTracks(String id, JSONObject value, ArrayList<GOAudioTrackItem> items, boolean premium) throws JSONException {
        JSONArray entries = value.getJSONArray("items");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject track = entries.getJSONObject(i).getJSONObject("track");
            items.add(parseTrack(id, track, track.optJSONObject("album"), premium));
        }
    }

    /** A page of an album's tracks under "items", which carry no album, and the album itself. */
    public static void parsePairTracks(String id, JSONObject trackValue, JSONObject album, ArrayList<GOAudioTrackItem> items, boolean premium) throws JSONException {
        JSONArray tracks = trackValue.getJSONArray("items");
        for (int i = 0; i < tracks.length(); i++) {
            items.add(parseTrack(id, tracks.getJSONObject(i), album, premium));
        }
    }

    private static GOAudioTrackItem parseTrack(String id, JSONObject track, JSONObject album, boolean premium) throws JSONException {
        String previewUrl = track.isNull("preview_url") ? null : track.getString("preview_url");
        GOAudioTrackItem item = new GOAudioTrackItem(AudioType.AudioTypeSpotify, premium ? track.getString("uri") : previewUrl);

        item.setSourceId(id);
        item.setTitle(track.getString("name"));
        item.setPreviewUrl(previewUrl);
        item.setDuration(track.getLong("duration_ms"));

        JSONArray artists = track.getJSONArray("artists");
        if (artists.length() > 0) {
            item.setArtistName(artists.getJSONObject(0).getString("name"));
        }

        if (album != null) {
            item.setAlbumName(album.getString("name"));
            // Spotify lists the images widest first
            JSONArray images = album.getJSONArray("images");
            if (images.length() > 0) {
                item.setArtworkUrl(images.getJSONObject(0).getString("url"));
                item.setThumbnailUrl(images.getJSONObject(images.length() - 1).getString("url"));
            }
        }

        return item;
    }
}
