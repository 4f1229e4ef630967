package net.pelvevik.androidcolocator.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances on the earth taken as a sphere.
 */
public class GeoMath {

    private static final double EARTH_RADIUS = 6371009.0;

    /**
     * The point at radius metres from point in the bearing's direction (degrees clockwise from
     * north).
     */
    public static LatLng offset(LatLng point, double radius, double bearing) {
        double distance = radius / EARTH_RADIUS;
        double heading = Math.toRadians(bearing);
        double lat = Math.toRadians(point.latitude);
        double lng = Math.toRadians(point.longitude);
        double sinLat = Math.sin(lat) * Math.cos(distance) + Math.cos(lat) * Math.sin(distance) * Math.cos(heading);
        double newLat = Math.asin(sinLat);
        double newLng = lng + Math.atan2(Math.sin(heading) * Math.sin(distance) * Math.cos(lat),
                Math.cos(distance) - Math.sin(lat) * sinLat);
        return new LatLng(Math.toDegrees(newLat), Math.toDegrees(newLng));
    }
}
