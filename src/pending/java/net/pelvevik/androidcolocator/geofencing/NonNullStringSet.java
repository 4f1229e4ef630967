package net.pelvevik.androidcolocator.geofencing;

import java.util.HashSet;

/**
 * A simple HashSet extension that filters null values.
 */
public class NonNullStringSet extends HashSet<String> {
    public NonNullStringSet(GeofenceUuidStore store) {
    }

    @Override
    public boolean add(String object) {
        // Null UUIDs are dropped and reported as not added, so a null read from preferences never
        // lands in the set.
        return object != null && super.add(object);
    }
}
