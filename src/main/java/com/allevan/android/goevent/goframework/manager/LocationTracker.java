/*
 * Keeps one shared tracker that subscribes to every non-passive location provider while at least
 * one callback is registered, keeps the best fix seen so far, and pushes numbered messages (1025,
 * 1026, 1027) to the registered callbacks. The public start and stop calls go through
 * PermissionManager before requestUpdates subscribes or removeUpdates unsubscribes. The first stop
 * that leaves the callback list empty ends all provider updates. refresh drives an internal
 * callback that, on a fix accurate to 130 m, stops itself and logs the nearest stored venue within
 * 65 m to analytics. The remaining public methods turn the last fix and a venue position into a
 * whole number and a display string.
 */
package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import net.pelvevik.androidcolocator.fancam.CursorUtils;
import net.pelvevik.androidcolocator.sql.DatabaseQueries;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.common.PermissionManager;
import net.pelvevik.androidcolocator.common.Durations;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.common.LocationPermissionHelper;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

public class LocationTracker implements GOManager, CacheFlushable, LocationListener {

    /**
     * Receives a message number and, for 1027, the fix that caused it; 1025 and 1026 always arrive
     * with a null location.
     */
    public interface LocationCallback2 {
        void onLocationUpdate(int msgId, Location lastLocation);
    }

    private static LocationTracker instance;

    /**
     * Creates the tracker on the first call, so the LocationManager and the venue-logging callback
     * keep that first context. Every later call with a FragmentActivity only replaces the weak
     * activity reference. The start, stop and provider-enabled paths read activityRef, so a
     * FragmentActivity has to have been passed here before those calls.
     */
    public static LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context);
        }
        if (context instanceof FragmentActivity) {
            instance.activityRef = new WeakReference<>((FragmentActivity) context);
        }
        return instance;
    }

    private final LocationManager locationManager;
    /**
     * Copy-on-write so that notifyListeners can keep iterating while a callback removes itself
     * through stopListening during delivery.
     */
    private CopyOnWriteArrayList<LocationCallback2> listeners;
    private WeakReference<FragmentActivity> activityRef;
    /**
     * Best fix so far as judged by isBetterLocation; it is set back to null when the provider that
     * produced it is disabled.
     */
    private Location lastLocation;
    /**
     * Internal callback built once in the constructor and used only by refresh and refreshTask.
     */
    private LocationCallback2 callback;

    /**
     * With seconds and minutes as time units, this sets the minimum interval between updates, the age
     * after which refresh() requests again, and how long a refresh listens before stopping.
     */
    private static final long minTimeMs = 15 * Durations.SECOND;
    private static final long maxAgeMs = Durations.MINUTE * 30;
    private static final long retryIntervalMs = Durations.SECOND * 30;

    /**
     * -1 means refresh has never run, which makes the first refresh always start listening.
     */
    private long lastRequestTime = -1;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the tracker.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            // Ends the listening window opened by refresh, even when no fix accurate enough
            // arrived. Removing a callback that already left changes nothing, but an empty list
            // still leads to removeUpdates.
            stopListening(callback);
        }
    };

    private LocationTracker(Context context) {
        super();

        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listeners = new CopyOnWriteArrayList<>();
        // Builds the internal callback around the constructor's context, which logNearbyVenue
        // later uses for the database and analytics.
        ensureCallback(context);
    }

    /**
     * Registers the listener, subscribes to providers only when it is the first listener, and then
     * reports the current state to every registered listener, not only the new one.
     */
    private void requestUpdates(LocationCallback2 listener) {

        // Read before addIfAbsent so that providers are subscribed only when the list was empty; a
        // second listener shares the running updates instead of subscribing again.
        boolean needStart = listeners.size() == 0;
        listeners.addIfAbsent(listener);

        // false asks for all providers, enabled or not; the passive one is dropped so it is
        // neither subscribed nor read for a last fix.
        List<String> providers = locationManager.getProviders(false);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.size() == 0) {
            // With no usable provider, 1025 is sent without a location.
            notifyListeners(1025, null);
        } else {
            boolean hasValidLastLocationProvider = false;
            boolean anyProviderEnabled = false;
            for (String provider : providers) {
                if (locationManager.isProviderEnabled(provider)) {
                    anyProviderEnabled = true;
                }

                // check last known location
                if (!hasValidLastLocationProvider) {
                    // Only the first provider whose last known fix beats lastLocation is taken;
                    // once one has won, later providers are not asked for their last fix.
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && isBetterLocation(location, lastLocation)) {
                        lastLocation = location;
                        hasValidLastLocationProvider = true;
                    }
                }
                // subscribe for update
                if (needStart) {
                    // Disabled providers are subscribed as well; updates come at most every
                    // minTimeMs and only after a move of 10 m or more.
                    locationManager.requestLocationUpdates(provider, minTimeMs, 10, this);
                }
            }
            // A fix, new or kept from before, is reported as 1027. Without one the result is 1026
            // when any provider is enabled and 1025 when none is.
            if (lastLocation != null) {
                notifyListeners(1027, lastLocation);
            } else if (hasValidLastLocationProvider) {
                notifyListeners(1026, null);
            } else if (anyProviderEnabled) {
                notifyListeners(1026, null);
            } else {
                notifyListeners(1025, null);
            }

        }
    }

    /**
     * Delivers synchronously on the calling thread, in registration order.
     */
    private void notifyListeners(int msgId, Location location) {
        for (LocationCallback2 listener : listeners) {
            listener.onLocationUpdate(msgId, location);
        }
    }

    /**
     * Starts a listening window when forced, on first use, or when the last start is older than
     * maxAgeMs. For example, with the last start 20 minutes ago nothing happens; with it 31
     * minutes ago the internal callback is registered again and refreshTask is posted to remove it
     * 30 seconds later.
     */
    private void refresh(boolean forceUpdate) {
        if (forceUpdate || lastRequestTime == -1 || lastRequestTime + maxAgeMs < System.currentTimeMillis()) {
            lastRequestTime = System.currentTimeMillis();
            startListening(callback);
            handler.postDelayed(refreshTask, retryIntervalMs);
        }
    }

    private void ensureCallback(Context context) {
        if (callback == null) {
            callback = new LocationCallback2() {
                @Override
                public void onLocationUpdate(int msgId, Location lastLocation) {
                    // 1027 with an accuracy of 130 m or less ends this callback's listening and
                    // logs the venue. A coarser fix or 1026 keeps it registered until refreshTask
                    // fires, and 1025 ends it at once.
                    switch (msgId) {
                        case 1027:
                            if (lastLocation != null && lastLocation.getAccuracy() <= 130) {
                                // Removing itself first means later fixes in the same window no
                                // longer reach this callback, so the venue scan runs once.
                                stopListening(this);
                                logNearbyVenue(context, lastLocation);
                            }
                            break;
                        case 1025:
                            stopListening(this);
                            break;
                    }
                }
            };
        }
    }

    /**
     * Used after a provider is enabled. A better last fix replaces lastLocation and is sent as
     * 1027; no fix while nothing is known sends 1026; a worse fix sends nothing.
     */
    private void checkLastKnownLocation(String provider) {
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            if (isBetterLocation(location, lastLocation)) {
                lastLocation = location;
                notifyListeners(1027, lastLocation);
            }
        } else if (lastLocation == null) {
            notifyListeners(1026, null);
        }
    }

    /**
     * Judges by age first, then accuracy. A fix more than 120000 ms newer always wins, and one
     * more than 120000 ms older always loses. Otherwise a more accurate fix wins, a newer one wins
     * unless it is less accurate, and a newer one at most 50 m less accurate wins only from the
     * same provider. Example: 30 s newer with accuracy 40 m against 20 m gives accuracyDelta 20,
     * so it wins only if both fixes came from the same provider.
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 120000L;
        boolean isSignificantlyOlder = timeDelta < -120000L;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // The cast truncates toward zero, so accuracies less than 1 m apart count as equal: 20.7
        // against 20.0 gives 0.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 50;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Null-tolerant equality, so two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Returns Unit so that the lambda given to LocationPermissionHelper in requestStart can return
     * it.
     */
    private Unit requestUpdatesAndAck(LocationCallback2 listener) {
        requestUpdates(listener);
        return Unit.INSTANCE;
    }

    /**
     * Scans every venue that has coordinates and keeps the nearest one closer than 65 m. It then
     * logs a geolocated event with the fix's coordinates as strings plus that venue's id and
     * title, or 0 and null when no venue is close enough.
     */
    private void logNearbyVenue(Context context, Location location) {

        // distanceBetween writes the distance in metres to index 0 and, when there is room, the
        // initial bearing to index 1; only index 0 is read.
        float[] dis = new float[2];

        String query = "SELECT Venues._id              AS Id, " +
                "Venues.title            AS Title, " +
                "Venues.gps_latitude     AS Latitude, " +
                "Venues.gps_longitude    AS Longitude " +
                "FROM Venues " +
                "WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL";

        SQLiteDatabase db = DatabaseManager.getInstance(context).getDatabase();
        Cursor cursor = DatabaseQueries.query(db, query);
        int maybeVenueId = 0;
        String maybeVenueTitle = null;
        // Starts at Float.MAX_VALUE so that the first venue under 65 m is always taken.
        float distanceToVenueInMetersForVenueId = Float.MAX_VALUE;

        if (cursor != null) {
            while (cursor.moveToNext()) {
                double latitude = CursorUtils.getDouble(cursor, "Latitude");
                double longitude = CursorUtils.getDouble(cursor, "Longitude");

                Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, dis);
                // Truncated to whole metres before comparing, so 64.9 m counts as 64, and a tie
                // keeps the earlier row.
                int distanceToVenueInMeters = (int) (dis[0]);

                if (distanceToVenueInMeters < 65) { //within 65 meters
                    if (distanceToVenueInMeters < distanceToVenueInMetersForVenueId) {
                        maybeVenueId = CursorUtils.getInt(cursor, "Id");
                        maybeVenueTitle = CursorUtils.getString(cursor, "Title");
                        distanceToVenueInMetersForVenueId = distanceToVenueInMeters;
                    }
                }
            }
            cursor.close();

        }

        Bundle bundle = new Bundle();
        bundle.putString("event_gps_lat", Double.toString(location.getLatitude()));
        bundle.putString("event_gps_long", Double.toString(location.getLongitude()));
        bundle.putInt("event_identifier", maybeVenueId);
        bundle.putString("event_title", maybeVenueTitle);

        GOAnalyticsManager.Companion.from(context).logEvent("geolocated", bundle);
    }

    /**
     * Returns the straight-line distance times 60 divided by 2500, floored: 1000 m gives 24 and 20
     * m gives 0. Integer.MAX_VALUE comes back when fine location permission is not granted or
     * either position is null.
     */
    private int computeVenueDistance(Location location, LatLng venueLocation, FragmentActivity activity) {
        if (PermissionManager.getInstance(activity).isPermissionGrantedFor(Manifest.permission.ACCESS_FINE_LOCATION)
                && venueLocation != null && location != null) {

            float[] dist = new float[1];
            // compute distance
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), venueLocation.latitude, venueLocation.longitude, dist);
            // we have 2500m distance in 60 minutes, 41.67m/min.
            return (int) Math.floor(dist[0] * 60 / 2500);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Refreshes only when the last start is older than maxAgeMs, because the forced path of
     * refresh is not reachable from outside.
     */
    public void refreshNow() {
        refresh(false);
    }

    @SuppressLint("MissingPermission")
    public GpsStatus getGpsStatus() {
        GpsStatus status = null;
        status = locationManager.getGpsStatus(null);
        return status;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Checks registration with equals against the callback list.
     */
    public boolean hasListener(LocationCallback2 fragment) {
        return listeners.contains(fragment);
    }

    @Override
    public void flush(Context context) {
        // no caching
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix that loses to the current one is dropped silently; only a winner is stored and
        // broadcast.
        if (isBetterLocation(location, lastLocation)) {
            lastLocation = location;
            notifyListeners(1027, location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderDisabled(String provider) {
        // only empty last location in case when last used provider has been disabled; a provider
        // that is off reports so as soon as it is asked, which must not stop the others
        if (lastLocation != null && (provider == null || provider.equals(lastLocation.getProvider()))) {
            // Sending 1025 here also makes the internal callback stop listening.
            lastLocation = null;
            notifyListeners(1025, null);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Rereads that provider's last known fix once permission is confirmed, so listeners can
        // get a location without waiting for the next update.
        PermissionManager.getInstance(activityRef.get())
                .checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, true, new PermissionManager.SimplePermissionCallback(PermissionManager.PermissionType.LOCATION) {
                    @Override
                    public void onRequestPermissions() {
                        checkLastKnownLocation(provider);
                    }
                });
    }

    /**
     * Runs the permission flow through startListeningWithPermission, and addIfAbsent keeps the
     * listener from being added twice.
     */
    public void startListening(final LocationCallback2 listener) {
        startListeningWithPermission(listener, true);
    }

    /**
     * checkPermissionInEvent is passed as PermissionManager's second argument; the listener is
     * registered only from inside the permission callback.
     */
    public void startListeningWithPermission(final LocationCallback2 listener, boolean checkPermissionInEvent) {
        PermissionManager.getInstance(activityRef.get())
                .checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, checkPermissionInEvent, new PermissionManager.SimplePermissionCallback(PermissionManager.PermissionType.LOCATION) {
                    @Override
                    public void onRequestPermissions() {
                        requestUpdates(listener);
                    }
                });
    }

    public void requestStart(LocationCallback2 listener, boolean checkPermissionInEvent, FragmentActivity activity) {
        // The permission is checked directly only when an activity is given; with a null activity
        // the request goes straight to startListeningWithPermission.
        if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // The dialog is skipped when the stored flag is set
            PreferenceStore prefStore = new PreferenceStore("goevent", activity);
            boolean hasClickedNeverAsk = prefStore.getBoolean(PreferenceKeys.locationNeverAskAgainKey(), false);
            // When the never-ask flag is set, the listener is never registered and receives no
            // message.
            if (!hasClickedNeverAsk) {

                // Only the first lambda registers the listener; the other two return Unit without
                // doing anything, so in those cases the listener gets nothing.
                LocationPermissionHelper locationDialog = new LocationPermissionHelper(
                        activity,
                        () -> requestUpdatesAndAck(listener),
                        () -> Unit.INSTANCE,
                        () -> Unit.INSTANCE);
                locationDialog.requestLocationPermission();
            }
        } else {
            startListeningWithPermission(listener, checkPermissionInEvent);
        }
    }

    public void stopListening(final LocationCallback2 callback) {
        // Removing an unregistered callback changes nothing, but an empty list still leads to
        // removeUpdates below.
        listeners.remove(callback);

        // Provider updates end only when the last callback leaves, and only along the granted path
        // of the permission check; the other two paths do nothing.
        if (listeners.size() == 0) {
            PermissionManager.getInstance(activityRef.get()).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, false, new PermissionManager.PermissionRequest(PermissionManager.PermissionType.LOCATION) {
                @Override
                public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
                    locationManager.removeUpdates(LocationTracker.this);
                }

                @Override
                public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
                }

                @Override
                public void moreExplanationsNeeded(String permission, int requestCode) {
                }
            });
        }
    }

    /**
     * Maps computeVenueDistance's value to text. 0 gives config string 106523, 1 to 30 gives
     * quantity string 106530 with that number, and anything else, including Integer.MAX_VALUE,
     * gives an empty string. Example: 1000 m gives 24 and the quantity string, while 1300 m gives
     * 31 and an empty string.
     */
    public String describeDistance(Location location, LatLng venuePosition, FragmentActivity activity) {
        int distanceInKilometers = this.computeVenueDistance(location, venuePosition, activity);
        String info;
        Context context = activity.getApplicationContext();
        if (distanceInKilometers == 0) {
            info = ConfigManager.getInstance(context).getString(106523);
        } else if (distanceInKilometers <= 30 && distanceInKilometers > 0) {
            info = ConfigManager.getInstance(context).getQuantityString(106530, distanceInKilometers, Integer.valueOf(distanceInKilometers));
        } else {
            info = "";
        }
        return info;
    }

    // travel info for the last known location
    public String describeDistanceFromLast(LatLng venuePosition, FragmentActivity activity) {
        return describeDistance(getLastLocation(), venuePosition, activity);
    }

    /**
     * Raw value behind describeDistanceFromLast; it is Integer.MAX_VALUE when there is no fix or
     * no permission.
     */
    public int distanceFromLast(LatLng venuePosition, FragmentActivity activity) {
        return computeVenueDistance(getLastLocation(), venuePosition, activity);
    }
}
