package net.pelvevik.androidcolocator.maps;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.common.StorageUtils;
import net.pelvevik.androidcolocator.database.DatabaseManager;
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
 * map.json), and the pins the user dropped on them, kept in the preferences. Without a downloaded
 * map, the default map is a Google map of the venues that have coordinates in the database. Listeners
 * hear when the maps were updated.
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

    /** The maps by id; without a downloaded one, the venues map (read again each time). */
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
        if (mapInfos.isEmpty()) {
            Map<Integer, MapInfo> venuesMap = new HashMap<>();
            MapInfo info = readVenuesMap();
            if (info != null) {
                venuesMap.put(info.getId(), info);
            }
            return venuesMap;
        }
        return mapInfos;
    }

    /** The map that opens when no map is named: the one with the lowest id, or -1 without any. */
    public int getDefaultMapId() {
        int id = -1;
        for (int mapId : getMapInfos().keySet()) {
            if (id == -1 || mapId < id) {
                id = mapId;
            }
        }
        return id;
    }

    /** Map 0: the venues with coordinates, centred on their middle. */
    private MapInfo readVenuesMap() {
        List<MapVenue> venues = new ArrayList<>();
        double latitude = 0;
        double longitude = 0;
        try (Cursor cursor = DatabaseManager.getInstance(context).getDatabase().rawQuery(
                "SELECT _id, gps_latitude, gps_longitude FROM Venues WHERE gps_latitude IS NOT NULL AND gps_longitude IS NOT NULL", null)) {
            while (cursor.moveToNext()) {
                MapVenue venue = new MapVenue(0, cursor.getInt(0), cursor.getDouble(1), cursor.getDouble(2));
                venues.add(venue);
                latitude += venue.getLatitude();
                longitude += venue.getLongitude();
            }
        }
        if (venues.isEmpty()) {
            return null;
        }
        latitude /= venues.size();
        longitude /= venues.size();
        // the radius takes in the farthest venue
        double radius = 200;
        float[] distance = new float[1];
        for (MapVenue venue : venues) {
            Location.distanceBetween(latitude, longitude, venue.getLatitude(), venue.getLongitude(), distance);
            radius = Math.max(radius, distance[0]);
        }
        MapInfo info = new MapInfo(0, latitude, longitude, radius, DEFAULT_ZOOM, venues);
        info.getUserMarkers().addAll(readMarkers(0));
        return info;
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
