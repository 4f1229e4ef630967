package net.pelvevik.androidcolocator.maps;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A pin the user dropped on a map and named. MapManager keeps them per map; a stored one has no
 * Google marker until the map draws it.
 */
public class UserMarker extends MapModels {

    private final double latitude;
    private final double longitude;
    // the title of a stored pin, which has no marker to carry it
    private String storedTitle;

    UserMarker(Marker marker, double latitude, double longitude, String title) {
        super(marker);
        this.latitude = latitude;
        this.longitude = longitude;
        if (marker != null) {
            setTitle(title);
        } else {
            storedTitle = title;
        }
    }

    public static UserMarker createUserMarker(GoogleMap map, VenueInfo info, int mapId) {
        Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(info.getLatitude(), info.getLongitude())));
        UserMarker userMarker = new UserMarker(marker, info.getLatitude(), info.getLongitude(), null);
        userMarker.fill(info);
        return userMarker;
    }

    @Override
    public String getTitle() {
        return marker != null ? super.getTitle() : storedTitle;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** A pin is found again by where it is and its name. */
    @Override
    public String getSearchId() {
        return latitude + "," + longitude + "," + getTitle();
    }
}
