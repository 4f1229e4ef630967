package com.allevan.android.goevent.root.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.pelvevik.androidcolocator.testing.TestViews.texts;
import static net.pelvevik.androidcolocator.testing.TestViews.findByTag;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.modules.search.SearchActivity;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.adapter.CursorListAdapter;
import net.pelvevik.androidcolocator.artist.ArtistListFragment;
import net.pelvevik.androidcolocator.common.InternalLinkRouter;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.event.EventDetailFragment;
import net.pelvevik.androidcolocator.event.EventListFragment;
import net.pelvevik.androidcolocator.filterui.FilterButton;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import net.pelvevik.androidcolocator.venuedetails.ShowListFragment;
import net.pelvevik.androidcolocator.venuedetails.VenueDetailFragment;
import net.pelvevik.androidcolocator.venuedetails.VenueListFragment;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** The content screens, each reached from the app's start on rows given to the schedule database. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ContentScreensTest.SearchDialog.class)
public class ContentScreensTest {

    /** The system's search dialog: it keeps the app data that a screen's search asks it to send. */
    @Implements(SearchManager.class)
    public static class SearchDialog {
        static Bundle appData;

        @Implementation
        protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity, Bundle appSearchData, boolean globalSearch) {
            appData = appSearchData;
        }
    }

    private GoeventApplication app;
    private SQLiteDatabase database;

    private void seed(String sql, Object... values) {
        database.execSQL(sql, values);
    }

    private void prepare() {
        app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        database = DatabaseManager.getInstance(app).getDatabase();
        // The database may hold rows that another test gave it.
        for (String table : new String[]{"Artists", "Events", "Venues", "Shows", "Performances", "ArtistsTags", "Tags"}) {
            database.execSQL("DELETE FROM " + table);
        }
    }

    private ActivityController<MainMobileActivity> start(JSONObject config) throws Exception {
        app.resetApplication();
        // The project's config, as the content update would give it.
        ConfigManager2.getInstance(app).load(config != null ? config : new JSONObject());
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup();
        idle(5);
        return controller;
    }

    /** Lets background loads finish and their results reach the main thread. */
    private static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** The rows' first texts, in the list's order. */
    private static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Clicks the list's row that shows the text. */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(text + " not in " + rowTexts(list));
    }

    private static Fragment shown(MainMobileActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static void openFeature(MainMobileActivity activity, String feature) throws InterruptedException {
        findByTag(activity.findViewById(R.id.left_menu_content), feature).performClick();
        idle(3);
    }

    private static JSONObject festivalDays(String start, String end) throws Exception {
        return new JSONObject().put("general_date_start", start).put("general_date_end", end);
    }

    @Test
    public void aVenueRowOpensTheVenueWithItsShows() throws Exception {
        prepare();
        seed("INSERT INTO Artists (_id, title, subtitle) VALUES (?, ?, ?)", 7, "The Lanterns", "Folk");
        seed("INSERT INTO Venues (_id, title, description) VALUES (?, ?, ?)", 1, "Main Stage", "By the lake.");
        // A venue without description, link or photo opens as the list of its shows.
        seed("INSERT INTO Venues (_id, title) VALUES (?, ?)", 2, "Tent");
        seed("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start) VALUES (?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?)",
                3, 2, 7, 1, "2027-06-20", "2027-06-20", "20:00:00", 4, 2, 7, 2, "2027-06-21", "2027-06-21", "14:00:00");
        try (ActivityController<MainMobileActivity> controller = start(festivalDays("2027-06-19", "2027-06-21"))) {
            MainMobileActivity activity = controller.get();
            openFeature(activity, "venues/R:100005");
            clickRow(shown(activity).getView().findViewById(android.R.id.list), "Main Stage");
            idle(2);

            Fragment venue = shown(activity);
            assertTrue(String.valueOf(venue), venue instanceof VenueDetailFragment);
            List<String> texts = texts(venue.getView());
            assertTrue(texts.toString(), texts.contains("Main Stage") && texts.contains("The Lanterns"));

            activity.onBackPressed();
            idle(1);
            clickRow(shown(activity).getView().findViewById(android.R.id.list), "Tent");
            idle(2);
            Fragment shows = shown(activity);
            assertTrue(String.valueOf(shows), shows instanceof ShowListFragment);
            List<String> rows = rowTexts(shows.getView().findViewById(android.R.id.list));
            assertTrue(rows.toString(), rows.contains("The Lanterns"));
        }
    }

    @Test
    public void theEventsFeatureListsAnEventThatOpensItsScreen() throws Exception {
        prepare();
        seed("INSERT INTO Events (_id, title, subtitle, description) VALUES (?, ?, ?, ?)", 5, "Opening Parade", "Street", "Drums through the town.");
        try (ActivityController<MainMobileActivity> controller = start(null)) {
            // A link to the events feature, as the project's pages give it.
            Intent events = InternalLinkRouter.resolveInternalLink(controller.get(), "internal://feature/events");
            assertNotNull(events);
            try (ActivityController<GOOneFragmentActivity> screen = Robolectric.buildActivity(GOOneFragmentActivity.class, events).setup()) {
                idle(3);
                Fragment list = screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
                assertTrue(String.valueOf(list), list instanceof EventListFragment);
                clickRow(list.getView().findViewById(android.R.id.list), "Opening Parade");
                Intent detail = shadowOf(screen.get()).getNextStartedActivity();
                assertNotNull(detail);
                try (ActivityController<GOOneFragmentActivity> eventScreen = Robolectric.buildActivity(GOOneFragmentActivity.class, detail).setup()) {
                    idle(2);
                    Fragment event = eventScreen.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
                    assertTrue(String.valueOf(event), event instanceof EventDetailFragment);
                    List<String> texts = texts(event.getView());
                    assertTrue(texts.toString(), texts.contains("Opening Parade"));
                }
            }
        }
    }

    @Test
    public void theLineUpsSearchFindsAnArtist() throws Exception {
        prepare();
        seed("INSERT INTO Artists (_id, title, subtitle) VALUES (?, ?, ?)", 7, "The Lanterns", "Folk");
        seed("INSERT INTO Artists (_id, title, subtitle) VALUES (?, ?, ?)", 8, "Aurora Brass", "Jazz");
        // The word is only in a link of its description, which the shown text doesn't have.
        seed("INSERT INTO Artists (_id, title, subtitle, description) VALUES (?, ?, ?, ?)", 9, "Night Owls", "Indie",
                "<a href=\"https://lantern.example.org\">Tour dates</a>");
        try (ActivityController<MainMobileActivity> controller = start(null)) {
            ListView list = shown(controller.get()).getView().findViewById(android.R.id.list);
            SearchDialog.appData = null;
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertNotNull(SearchDialog.appData);

            // The search dialog sends what the user typed with the list's app data.
            Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app, SearchActivity.class)
                    .putExtra(SearchManager.QUERY, "lantern").putExtra(SearchManager.APP_DATA, SearchDialog.appData);
            try (ActivityController<SearchActivity> results = Robolectric.buildActivity(SearchActivity.class, search).setup()) {
                idle(2);
                ListView found = results.get().findViewById(android.R.id.list);
                List<String> texts = rowTexts(found);
                assertTrue(texts.toString(), texts.contains("The Lanterns") && !texts.contains("Aurora Brass") && !texts.contains("Night Owls"));
                // The results' cursor walks the found rows alone.
                Cursor cursor = ((CursorListAdapter) found.getAdapter()).getCursor();
                assertTrue(cursor.moveToFirst());
                assertEquals("The Lanterns", cursor.getString(cursor.getColumnIndexOrThrow("Title")));
                assertFalse(cursor.moveToNext());
            }
        }
    }

    /** The view of the class under the view, or null. */
    private static <T extends View> T findByClass(View view, Class<T> viewClass) {
        if (viewClass.isInstance(view)) {
            return viewClass.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findByClass(((ViewGroup) view).getChildAt(i), viewClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theLineUpSortsAndFiltersByTag() throws Exception {
        prepare();
        seed("INSERT INTO Artists (_id, title, sort_order, tags) VALUES (?, ?, ?, ?)", 7, "Aurora Brass", 2, ",34,");
        seed("INSERT INTO Artists (_id, title, sort_order, tags) VALUES (?, ?, ?, ?)", 8, "Zephyr", 1, ",12,");
        seed("INSERT INTO Artists (_id, title, sort_order, tags) VALUES (?, ?, ?, ?)", 9, "Moss", 3, ",56,");
        seed("INSERT INTO ArtistsTags (object_id, tag_id) VALUES (?, ?), (?, ?), (?, ?)", 7, 34, 8, 12, 9, 56);
        seed("INSERT INTO Tags (_id, tag_id, type, title, value, enabled) VALUES (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?)",
                1, 12, 2, "Rock", 1, 1, 2, 34, 2, "Jazz", 2, 1, 3, 56, 2, "Folk", 3, 1);
        JSONObject config = new JSONObject().put("schedule_artist_with_sort_orders", true)
                .put("mobileoption_participants_list_headliner_sorting", true);
        try (ActivityController<MainMobileActivity> controller = start(config)) {
            MainMobileActivity activity = controller.get();
            Fragment lineUp = shown(activity);
            ListView list = lineUp.getView().findViewById(android.R.id.list);
            List<String> byTitle = rowTexts(list);
            assertTrue(byTitle.toString(), byTitle.indexOf("Aurora Brass") < byTitle.indexOf("Moss")
                    && byTitle.indexOf("Moss") < byTitle.indexOf("Zephyr"));

            // The second sort order: the line-up's own order.
            ViewGroup sortView = lineUp.getView().findViewById(R.id.sort_view);
            assertEquals(2, sortView.getChildCount());
            sortView.getChildAt(1).performClick();
            idle(2);
            List<String> bySortOrder = rowTexts(list);
            assertTrue(bySortOrder.toString(), bySortOrder.indexOf("Zephyr") < bySortOrder.indexOf("Aurora Brass")
                    && bySortOrder.indexOf("Aurora Brass") < bySortOrder.indexOf("Moss"));

            // The menu bar's filter opens the tag editor; choosing a tag keeps its artists.
            findByClass(activity.getWindow().getDecorView(), FilterButton.class).performClick();
            ShadowActivity.IntentForResult editorStart = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull(editorStart);
            try (ActivityController<GOOneFragmentActivity> editor = Robolectric.buildActivity(GOOneFragmentActivity.class, editorStart.intent).setup()) {
                idle(1);
                clickRow(findByClass(editor.get().getWindow().getDecorView(), ListView.class), "Jazz");
                shadowOf(activity).receiveResult(editorStart.intent, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
            }
            idle(2);
            list = shown(activity).getView().findViewById(android.R.id.list);
            List<String> jazz = rowTexts(list);
            assertTrue(jazz.toString(), jazz.contains("Aurora Brass") && !jazz.contains("Zephyr") && !jazz.contains("Moss"));
        }
    }

    @Test
    public void anEmptyDatabaseShowsTheListsEmptyStates() throws Exception {
        prepare();
        seed("INSERT OR REPLACE INTO TEXTS (foreign_id, value) VALUES (?, ?)", 50711, "No artists yet");
        try (ActivityController<MainMobileActivity> controller = start(null)) {
            Fragment lineUp = shown(controller.get());
            assertTrue(String.valueOf(lineUp), lineUp instanceof ArtistListFragment);
            StatefulView state = lineUp.getView().findViewById(R.id.stateful_view);
            assertEquals(View.VISIBLE, state.getVisibility());
            assertEquals(View.GONE, lineUp.getView().findViewById(android.R.id.list).getVisibility());
            assertTrue(texts(state).toString(), texts(state).contains("No artists yet"));

            // The venues show their empty state too, in place of the list.
            openFeature(controller.get(), "venues/R:100005");
            Fragment venues = shown(controller.get());
            assertTrue(String.valueOf(venues), venues instanceof VenueListFragment);
            assertEquals(View.VISIBLE, venues.getView().findViewById(R.id.stateful_view).getVisibility());
            assertEquals(View.GONE, venues.getView().findViewById(android.R.id.list).getVisibility());
        }
    }

    @Test
    public void duringTheFestivalWhatsOnShowsTheShowOnNow() throws Exception {
        prepare();
        LocalDateTime started = LocalDateTime.now().minusMinutes(10);
        String day = started.format(DateTimeFormatter.ISO_LOCAL_DATE);
        seed("INSERT OR REPLACE INTO TEXTS (foreign_id, value) VALUES (?, ?)", 100102, "What's on");
        seed("INSERT INTO Artists (_id, title, subtitle) VALUES (?, ?, ?)", 7, "The Lanterns", "Folk");
        seed("INSERT INTO Venues (_id, title) VALUES (?, ?)", 1, "Main Stage");
        seed("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start) VALUES (?, ?, ?, ?, ?, ?, ?)",
                3, 2, 7, 1, day, day, started.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        JSONObject config = festivalDays(started.minusDays(1).format(DateTimeFormatter.ISO_LOCAL_DATE),
                started.plusDays(1).format(DateTimeFormatter.ISO_LOCAL_DATE));
        try (ActivityController<MainMobileActivity> controller = start(config)) {
            MainMobileActivity activity = controller.get();
            ArrayList<View> buttons = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(buttons, "What's on", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            assertEquals(1, buttons.size());
            buttons.get(0).performClick();
            idle(3);

            List<String> texts = texts(activity.findViewById(R.id.popup_frame));
            assertTrue(texts.toString(), texts.contains("The Lanterns"));
        }
    }
}
