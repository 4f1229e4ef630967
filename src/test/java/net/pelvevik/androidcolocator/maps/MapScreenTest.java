package net.pelvevik.androidcolocator.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.pelvevik.androidcolocator.testing.TestViews.collectTexts;
import static net.pelvevik.androidcolocator.testing.TestViews.findByTag;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.goframework.GOBaseFragment;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.modules.search.SearchActivity;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import net.pelvevik.androidcolocator.artist.ArtistListFragment;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import net.pelvevik.androidcolocator.venuedetails.ShowListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The maps feature, opened from the left menu: a marker per venue with coordinates, the footer of
 * a marker, and the map search. Google's renderer can't run here; FakeGoogleMaps keeps what the
 * app puts on the map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MapScreenTest.SearchDialog.class)
public class MapScreenTest {

    /** The system's search dialog: keeps the app data that the screen hands it. */
    @Implements(SearchManager.class)
    public static class SearchDialog extends ShadowSearchManager {
        static Bundle appData;

        @Implementation
        protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
                                   Bundle appSearchData, boolean globalSearch) {
            appData = appSearchData;
        }
    }

    private GoeventApplication app;

    static void resetSingleton(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void seedVenues() throws Exception {
        resetSingleton(MapManager.class);
        FakeGoogleMaps.install();
        app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        String insert = "INSERT OR REPLACE INTO Venues (_id, title, subtitle, gps_latitude, gps_longitude, can_associate_shows) VALUES (?, ?, ?, ?, ?, ?)";
        database.execSQL(insert, new Object[]{1, "Main Stage", "By the lake", 43.0330, -87.8960, 1});
        database.execSQL(insert, new Object[]{2, "Beer Garden", "North gate", 43.0365, -87.8990, 1});
        database.execSQL(insert, new Object[]{3, "Lost and Found", "No place on the map", null, null, 1});
        app.resetApplication();
    }

    /** Lets the main thread run until the background loaders have delivered. */
    static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    private ActivityController<MainMobileActivity> start() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.get().getSupportFragmentManager().setFragmentFactory(new FakeGoogleMaps.Factory());
        findByTag(controller.get().findViewById(R.id.left_menu_content), "maps").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the venues come from a loader, off the main thread
        waitUntil(() -> FakeGoogleMaps.shownTitles().size() >= 2);
        return controller;
    }

    private static String footerTexts(Fragment map) {
        List<String> texts = new ArrayList<>();
        collectTexts(map.getView().findViewById(R.id.map_footer), texts);
        return texts.toString();
    }

    @Test
    public void theMapShowsTheVenuesAndAMarkersFooterOpensItsShows() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start()) {
            MainMobileActivity activity = controller.get();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(shown), shown instanceof MapFragment);

            List<String> titles = FakeGoogleMaps.shownTitles();
            assertEquals(titles.toString(), 2, titles.size());
            assertTrue(titles.containsAll(Arrays.asList("Main Stage", "Beer Garden")));
            assertEquals(new LatLng(43.0330, -87.8960), FakeGoogleMaps.marker("Main Stage").getPosition());

            // a tap on the marker, as the map reports it, fills the footer; the footer opens the shows
            ((GoogleMap.OnMarkerClickListener) shown).onMarkerClick(FakeGoogleMaps.marker("Main Stage").asMarker());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View footer = shown.getView().findViewById(R.id.map_footer);
            assertEquals(View.VISIBLE, footer.getVisibility());
            assertTrue(footerTexts(shown), footerTexts(shown).contains("Main Stage"));
            footer.performClick();

            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertNotNull(opened);
            assertEquals(ShowListFragment.class.getName(), opened.getStringExtra(GOOneFragmentActivity.EXTRA_FRAGMENT));
            Bundle args = opened.getBundleExtra(GOOneFragmentActivity.EXTRA_ARGS);
            assertEquals(1, args.getInt(ShowListFragment.Companion.getVenueIdKey()));
        }
    }

    @Test
    public void theVenuesAreOnTheMapAgainAfterAnotherScreen() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start()) {
            MainMobileActivity activity = controller.get();
            activity.pushFragment((GOBaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment),
                    ArtistListFragment.class, null, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            int before = FakeGoogleMaps.markers.size();
            activity.onBackPressed();
            // the map made again gets the venues of the loader's last load
            waitUntil(() -> FakeGoogleMaps.markers.size() >= before + 2);
            List<String> titles = new ArrayList<>();
            FakeGoogleMaps.markers.subList(before, FakeGoogleMaps.markers.size()).forEach(marker -> titles.add(marker.getTitle()));
            assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Main Stage", "Beer Garden")));
        }
    }

    @Test
    public void theMapSearchFindsAVenueAndFocusesIt() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start()) {
            Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
            // the search button sits over the map, in the last layer of the map view
            ViewGroup mapView = shown.getView().findViewById(R.id.mapview);
            ViewGroup buttonLayer = (ViewGroup) mapView.getChildAt(mapView.getChildCount() - 1);
            buttonLayer.getChildAt(0).performClick();
            assertNotNull(SearchDialog.appData);

            // the search screen the system opens with the query, the user picks the venue found
            controller.pause();
            Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app, SearchActivity.class)
                    .putExtra(SearchManager.QUERY, "beer")
                    .putExtra(SearchManager.APP_DATA, SearchDialog.appData);
            try (ActivityController<SearchActivity> searchController = Robolectric.buildActivity(SearchActivity.class, search).setup()) {
                shadowOf(Looper.getMainLooper()).idle();
                ListView results = searchController.get().findViewById(android.R.id.list);
                assertEquals(1, results.getAdapter().getCount());
                results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
                assertTrue(searchController.get().isFinishing());
            }
            controller.resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            assertTrue(footerTexts(shown), footerTexts(shown).contains("Beer Garden"));
            Object[] lastMove = FakeGoogleMaps.cameraUpdates.get(FakeGoogleMaps.cameraUpdates.size() - 1);
            assertEquals("newLatLngZoom", lastMove[0]);
            assertEquals(new LatLng(43.0365, -87.8990), lastMove[1]);
        }
    }
}
