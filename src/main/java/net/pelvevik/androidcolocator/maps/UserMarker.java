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

    // the title of a stored pin, which has no marker to carry it
    private String storedTitle;

    UserMarker(Marker marker, double latitude, double longitude, String title) {
        super(marker, latitude, longitude);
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
        // a copy for the search has no marker but keeps the title it was given
        return super.getTitle() != null ? super.getTitle() : storedTitle;
    }

    /** A pin of the user's: type 2. */
    @Override
    public int getType() {
        return 2;
    }

    /** A pin is found again by where it is and its name. */
    @Override
    public String getSearchId() {
        return getLatitude() + "," + getLongitude() + "," + getTitle();
    }
}
