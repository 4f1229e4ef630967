package net.pelvevik.androidcolocator.connector;

import android.app.Activity;

import androidx.core.util.Consumer;

import com.allevan.android.goevent.goframework.audio.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.spotify.android.appremote.api.ConnectionParams;
import com.spotify.android.appremote.api.Connector;
import com.spotify.android.appremote.api.SpotifyAppRemote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads Spotify Web API track documents into track items. A premium user plays the full track
 * through its Spotify uri, any other user the 30 second preview.
 */
public final class SpotifyConnector {

    private static SpotifyAppRemote appRemote;

    private SpotifyConnector() {
    }

    /**
     * Connects to the Spotify app, asking the user to log in when needed. The callbacks run on the
     * main thread; onError may be null.
     */
    public static void connect(Activity activity, final Runnable onConnected, final Consumer<Throwable> onError) {
        ConfigManager2 config = ConfigManager2.getInstance(activity);
        ConnectionParams params = new ConnectionParams.Builder(config.getString("spotify_client_id"))
                .setRedirectUri(config.getString("spotify_redirect_uri"))
                .showAuthView(true)
                .build();

        SpotifyAppRemote.connect(activity, params, new Connector.ConnectionListener() {
            @Override
            public void onConnected(SpotifyAppRemote spotifyAppRemote) {
                appRemote = spotifyAppRemote;
                onConnected.run();
            }

            @Override
            public void onFailure(Throwable error) {
                appRemote = null;
                if (onError != null) {
                    onError.accept(error);
                }
            }
        });
    }

    public static boolean isConnected() {
        return appRemote != null && appRemote.isConnected();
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
