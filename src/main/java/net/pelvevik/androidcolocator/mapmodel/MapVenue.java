package net.pelvevik.androidcolocator.mapmodel;

import com.google.gson.annotations.SerializedName;

/**
 * A venue placed on a map.
 */
public class MapVenue {

    @SerializedName("map_id")
    private int mapId;
    @SerializedName("venue_id")
    private int venueId;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    public MapVenue(int mapId, int venueId, double latitude, double longitude) {
        this.mapId = mapId;
        this.venueId = venueId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getMapId() {
        return mapId;
    }

    public int getVenueId() {
        return venueId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
