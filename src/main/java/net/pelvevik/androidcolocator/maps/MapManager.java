package net.pelvevik.androidcolocator.maps;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.common.StorageUtils;
import net.pelvevik.androidcolocator.mapmodel.MapInfo;
import net.pelvevik.androidcolocator.mapmodel.MapVenue;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The project's maps, read from the maps folder (one folder per downloaded map, with its
 * map.json), and the pins the user dropped on them, kept in the preferences. Listeners hear when
 * the maps were updated.
 */
public class MapManager {

    public interface LocationUpdateListener {
        // a listener that only registers keeps this
        default void onMapUpdated() {
        }
    }

    private static final float DEFAULT_ZOOM = 16f;

    private static MapManager instance;

    private final Context context;
    private final List<LocationUpdateListener> listeners = new ArrayList<>();
    private Map<Integer, MapInfo> mapInfos;

    private MapManager(Context context) {
        this.context = context;
    }

    public static synchronized MapManager getInstance(Context context) {
        if (instance == null) {
            instance = new MapManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(LocationUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(LocationUpdateListener listener) {
        listeners.remove(listener);
    }

    /** Reads the maps again and tells the listeners. */
    public synchronized void onMapsUpdated() {
        mapInfos = null;
        for (LocationUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onMapUpdated();
        }
    }

    /** The maps by id. */
    public synchronized Map<Integer, MapInfo> getMapInfos() {
        if (mapInfos == null) {
            mapInfos = new HashMap<>();
            File[] dirs = new File(StorageUtils.getMapsDir(context)).listFiles();
            if (dirs != null) {
                Gson gson = new Gson();
                for (File dir : dirs) {
                    File json = new File(dir, "map.json");
                    if (!json.isFile()) {
                        continue;
                    }
                    try (Reader reader = new FileReader(json)) {
                        MapInfo info = gson.fromJson(reader, MapInfo.class);
                        if (info != null) {
                            info.getUserMarkers().addAll(readMarkers(info.getId()));
                            mapInfos.put(info.getId(), info);
                        }
                    } catch (IOException | RuntimeException e) {
                        // a map that can't be read is left out
                    }
                }
            }
        }
        return mapInfos;
    }

    /** The place of the venue on the first map that has it, or null. */
    public MapVenue getMapForVenue(int venueId) {
        for (MapInfo info : getMapInfos().values()) {
            MapVenue venue = info.getVenues().get(venueId);
            if (venue != null) {
                return venue;
            }
        }
        return null;
    }

    /** The ids of the map's venues, comma separated, for an IN clause. */
    public String getVenueIds(MapInfo mapInfo) {
        return TextUtils.join(",", mapInfo.getVenues().keySet());
    }

    public float getDefaultZoom() {
        return DEFAULT_ZOOM;
    }

    public synchronized void saveMarker(UserMarker marker, int mapId) {
        List<StoredMarker> stored = readStored();
        stored.add(new StoredMarker(mapId, marker.getLatitude(), marker.getLongitude(), marker.getTitle()));
        writeStored(stored);
        MapInfo info = getMapInfos().get(mapId);
        if (info != null) {
            info.getUserMarkers().add(marker);
        }
    }

    public synchronized void deleteMarker(UserMarker marker, int mapId) {
        List<StoredMarker> stored = readStored();
        for (int i = stored.size() - 1; i >= 0; i--) {
            StoredMarker item = stored.get(i);
            if (item.mapId == mapId && item.latitude == marker.getLatitude()
                    && item.longitude == marker.getLongitude() && TextUtils.equals(item.title, marker.getTitle())) {
                stored.remove(i);
            }
        }
        writeStored(stored);
        MapInfo info = getMapInfos().get(mapId);
        if (info != null) {
            info.getUserMarkers().remove(marker);
        }
    }

    private List<UserMarker> readMarkers(int mapId) {
        List<UserMarker> markers = new ArrayList<>();
        for (StoredMarker item : readStored()) {
            if (item.mapId == mapId) {
                markers.add(new UserMarker(null, item.latitude, item.longitude, item.title));
            }
        }
        return markers;
    }

    private List<StoredMarker> readStored() {
        String json = new PreferenceStore("goevent", context).getString(PreferenceKeys.mapPersonalMarkersKey(), null);
        List<StoredMarker> stored = json == null ? null
                : new Gson().<List<StoredMarker>>fromJson(json, new TypeToken<List<StoredMarker>>() {}.getType());
        return stored != null ? stored : new ArrayList<StoredMarker>();
    }

    private void writeStored(List<StoredMarker> stored) {
        new PreferenceStore("goevent", context).putString(PreferenceKeys.mapPersonalMarkersKey(), new Gson().toJson(stored));
    }

    private static class StoredMarker {
        int mapId;
        double latitude;
        double longitude;
        String title;

        StoredMarker(int mapId, double latitude, double longitude, String title) {
            this.mapId = mapId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.title = title;
        }
    }
}
