package net.pelvevik.androidcolocator.tiles;

import com.google.android.gms.maps.model.LatLng;

/**
 * The map's Mercator projection: which tile of a zoom level a point lies on, in the x/y numbering
 * the map asks its tile providers for.
 */
public class TileProjection {

    public static class TilePoint {
        public final double x;
        public final double y;

        TilePoint(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    public TilePoint toTileCoordinates(LatLng position, int zoom) {
        double tiles = 1 << zoom;
        double x = (position.longitude + 180.0) / 360.0 * tiles;
        double lat = Math.toRadians(position.latitude);
        double y = (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * tiles;
        return new TilePoint(x, y);
    }
}
