package net.pelvevik.androidcolocator.mapmodel;

import com.google.gson.annotations.SerializedName;

import net.pelvevik.androidcolocator.maps.UserMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One map of the project, as its map.json describes it: a Google map or a tiled map of its own,
 * where it is centred, its zoom limits and the venues on it by venue id. The user's own markers
 * are added by MapManager.
 */
public class MapInfo {

    @SerializedName("id")
    private int id;
    @SerializedName("google_map")
    private boolean googleMap;
    @SerializedName("has_tiles")
    private boolean tiles;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("radius")
    private double radius;
    @SerializedName("focus_zoom")
    private float focusZoom;
    @SerializedName("min_zoom")
    private float minZoom;
    @SerializedName("max_zoom")
    private float maxZoom;
    @SerializedName("background_color")
    private String backgroundColor;
    // 0 hides the Google map's own markers
    @SerializedName("google_markers_mode")
    private int googleMarkersMode;
    @SerializedName("venues")
    private List<MapVenue> venueList;

    private transient Map<Integer, MapVenue> venues;
    private transient List<UserMarker> userMarkers = new ArrayList<>();

    /** A Google map centred on the given point, without tiles. */
    public MapInfo(int id, double latitude, double longitude, double radius, float focusZoom, List<MapVenue> venueList) {
        this.id = id;
        this.googleMap = true;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.focusZoom = focusZoom;
        this.venueList = venueList;
    }

    public int getId() {
        return id;
    }

    public boolean isGoogleMap() {
        return googleMap;
    }

    public boolean hasTiles() {
        return tiles;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    public float getFocusZoom() {
        return focusZoom;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getGoogleMarkersMode() {
        return googleMarkersMode;
    }

    /** The venues on this map by venue id. */
    public Map<Integer, MapVenue> getVenues() {
        if (venues == null) {
            venues = new HashMap<>();
            if (venueList != null) {
                for (MapVenue venue : venueList) {
                    venues.put(venue.getVenueId(), venue);
                }
            }
        }
        return venues;
    }

    public List<UserMarker> getUserMarkers() {
        if (userMarkers == null) {
            userMarkers = new ArrayList<>();
        }
        return userMarkers;
    }
}
