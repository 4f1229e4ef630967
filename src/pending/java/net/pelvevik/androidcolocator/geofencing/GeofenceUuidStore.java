package net.pelvevik.androidcolocator.geofencing;

import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import net.pelvevik.androidcolocator.logging.Logger;
import net.pelvevik.androidcolocator.persistence.PersistedValue;

/**
 * Persists the UUIDs of the requested geofences in shared preferences.
 */
public class GeofenceUuidStore {
    public static final Logger logger = new Logger(GeofenceUuidStore.class.getName());

    public UuidArrayPreference uuidStore;

    public SharedPreferences preferences;

    public GeofenceUuidStore(SharedPreferences preferences) {
        this.preferences = preferences;
        this.uuidStore = new UuidArrayPreference();
    }

    /**
     * Load the set of requested Geofence UUIDs.
     *
     * @return The set of Geofence UUIDs that the application has requested Geofence updates for.
     */
    public Set<String> loadUuids() {
        // A missing preference yields an empty set, not null.
        String[] values = uuidStore.read("requested_geofence_uuids");
        Set<String> uuids = new NonNullStringSet(this);
        if (values != null) {
            // Null entries in the stored array are skipped by this set's add override.
            Collections.addAll(uuids, values);
        }
        return uuids;
    }

    /**
     * Persist the set of geofence UUIDs.
     *
     * @param geofenceUuids The new UUID set to persist.
     */
    public final void saveUuids(Set<String> geofenceUuids) {
        try {
            // An empty set is written as an empty array. A write failure is only logged, so the
            // stored UUIDs stay as they were.
            uuidStore.write(geofenceUuids.toArray(new String[0]));
        } catch (IOException e) {
            logger.error("Could not persist set of geofence UUIDs", e);
        }
    }

    /**
     * Every value maps to the same key, so each write replaces the whole stored array.
     */
    public class UuidArrayPreference extends PersistedValue<String[]> {
        public UuidArrayPreference() {
            super(preferences, String[].class);
        }

        @Override
        public Object getKey(String[] value) {
            return "requested_geofence_uuids";
        }
    }
}
