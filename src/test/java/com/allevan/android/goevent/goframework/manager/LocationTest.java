package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.pelvevik.androidcolocator.testing.TestViews.collectTexts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.goframework.manager.gimbal.GimbalBackgroundService;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;
import com.gimbal.android.Place;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;

import net.pelvevik.androidcolocator.analytics.MetricsProvider;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.maps.MapManager;
import net.pelvevik.androidcolocator.metrics.ViewMetric;
import net.pelvevik.androidcolocator.onboarding.LocationOnboardingFragment;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import net.pelvevik.androidcolocator.venuedetails.VenueListFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Location from the start: the tracker logs the venue the user is near and the venue list sorts
 * by distance; without the permission the rationale shows; Gimbal's place visits reach the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationTest {

    /** Keeps the named events that the app logs. */
    static final class EventLog extends MetricsProvider {
        final List<String> names = new ArrayList<>();
        final List<Bundle> properties = new ArrayList<>();

        EventLog(Context context) {
            super(context);
        }

        @Override
        public void release() {
        }

        @Override
        public Provider getType() {
            return Provider.SEGMENT;
        }

        @Override
        public void trackEvent(ViewMetric metrics) {
        }

        @Override
        public void trackEventInActivity(ViewMetric metrics, Activity customActivity) {
        }

        @Override
        public void setUserProperties(Bundle properties) {
        }

        @Override
        public void logEvent(String eventName, Bundle properties) {
            names.add(eventName);
            this.properties.add(properties);
        }
    }

    private GoeventApplication app;

    private static void resetSingleton(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static View find(View view, Object tag, Class<?> type) {
        if (tag != null ? tag.equals(view.getTag()) : type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), tag, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the main thread run until the background loaders have delivered. */
    static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    @Before
    public void seedVenues() throws Exception {
        resetSingleton(MapManager.class);
        resetSingleton(LocationTracker.class);
        app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        String insert = "INSERT OR REPLACE INTO Venues (_id, title, subtitle, gps_latitude, gps_longitude, can_associate_shows) VALUES (?, ?, ?, ?, ?, ?)";
        database.execSQL(insert, new Object[]{1, "Main Stage", "By the lake", 43.0330, -87.8960, 1});
        database.execSQL(insert, new Object[]{2, "Beer Garden", "North gate", 43.0365, -87.8990, 1});
        database.execSQL(insert, new Object[]{3, "Lost and Found", "No place on the map", null, null, 1});
        database.execSQL("INSERT OR REPLACE INTO TEXTS (foreign_id, value) VALUES (?, ?)", new Object[]{203700, "gimbal-test-key"});
        app.resetApplication();
        // venues carry coordinates, so the list offers the distance sort
        ConfigManager2.getInstance(app).load(new JSONObject().put("schedule_venue_with_coordinates", true));
    }

    @After
    public void dropConfig() {
        ConfigManager2.getInstance(app).load(new JSONObject());
    }

    private ActivityController<MainMobileActivity> start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return controller;
    }

    /** Opens the venues from the left menu and picks the distance sort (the second order). */
    private static VenueListFragment sortVenuesByDistance(MainMobileActivity activity) throws InterruptedException {
        find(activity.findViewById(R.id.left_menu_content), "venues/R:100005", null).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(String.valueOf(shown), shown instanceof VenueListFragment);
        GOSortOrderView sortView = (GOSortOrderView) find(shown.getView(), null, GOSortOrderView.class);
        waitUntil(() -> sortView.getChildCount() > 1);
        sortView.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return (VenueListFragment) shown;
    }

    @Test
    public void aLocationNearAVenueIsLoggedAndSortsTheVenueListByDistance() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the device's location is on
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        EventLog log = new EventLog(app);
        GOAnalyticsManager analytics = GOAnalyticsManager.Companion.from(app);
        Field providers = GOAnalyticsManager.class.getDeclaredField("providers");
        providers.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<MetricsProvider.Provider, MetricsProvider> map = (Map<MetricsProvider.Provider, MetricsProvider>) providers.get(analytics);
        map.put(MetricsProvider.Provider.SEGMENT, log);

        try (ActivityController<MainMobileActivity> controller = start()) {
            // some 20 m from the main stage
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(43.03318);
            here.setLongitude(-87.8960);
            here.setAccuracy(10);
            here.setTime(System.currentTimeMillis());
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            int logged = log.names.indexOf("geolocated");
            assertTrue(log.names.toString(), logged >= 0);
            assertEquals(1, log.properties.get(logged).getInt("event_identifier"));
            assertEquals("Main Stage", log.properties.get(logged).getString("event_title"));

            VenueListFragment venues = sortVenuesByDistance(controller.get());
            List<String> texts = new ArrayList<>();
            waitUntil(() -> {
                texts.clear();
                collectTexts(venues.getView(), texts);
                return texts.contains("Main Stage") && !texts.contains("Lost and Found");
            });
            int near = texts.indexOf("Main Stage");
            int far = texts.indexOf("Beer Garden");
            assertTrue(texts.toString(), near >= 0 && far > near);
            assertFalse(texts.toString(), texts.contains("Lost and Found"));
        } finally {
            map.remove(MetricsProvider.Provider.SEGMENT);
        }
    }

    @Test
    public void withLocationDeniedTheRationaleShowsAndNothingCrashes() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start()) {
            MainMobileActivity activity = controller.get();
            VenueListFragment venues = sortVenuesByDistance(activity);

            Fragment rationale = activity.getSupportFragmentManager().findFragmentByTag(LocationOnboardingFragment.Companion.getTag());
            assertNotNull(rationale);
            int shownRationales = 0;
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                shownRationales += fragment instanceof LocationOnboardingFragment ? 1 : 0;
            }
            assertEquals(1, shownRationales);
            assertTrue(((DialogFragment) rationale).getDialog().isShowing());

            // the user goes on, and refuses the system's prompt
            ((ViewGroup) rationale.getView().findViewById(R.id.onboarding_buttons_container)).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
            activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_DENIED});
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            assertFalse(activity.isFinishing());
            assertTrue(venues.isResumed());
        }
    }

    @Test
    public void aGimbalVisitReachesTheListenerOfTheGimbalService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try (ActivityController<MainMobileActivity> controller = start()) {
            // fine location and a Gimbal key: the app starts its Gimbal service
            Intent started = shadowOf(app).getNextStartedService();
            while (started != null && !GimbalBackgroundService.class.getName().equals(started.getComponent().getClassName())) {
                started = shadowOf(app).getNextStartedService();
            }
            assertNotNull(started);
            ServiceController<GimbalBackgroundService> service = Robolectric.buildService(GimbalBackgroundService.class, started).create().startCommand(0, 1);

            PlaceManager.getInstance().startVisit(new Visit(new Place("Main Stage")));
            boolean reached = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                reached |= item.msg.equals("Start visit: Main Stage");
            }
            assertTrue(reached);
            service.destroy();
        }
    }
}
