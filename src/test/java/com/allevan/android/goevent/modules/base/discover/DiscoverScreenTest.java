package com.allevan.android.goevent.modules.base.discover;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.pelvevik.androidcolocator.testing.TestViews.collectTexts;
import static net.pelvevik.androidcolocator.testing.TestViews.findByTag;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** The discover feature, opened from the left menu, shows the discoverable artists as tiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverScreenTest {

    @Test
    public void discoverShowsTheDiscoverableArtists() throws InterruptedException {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        database.execSQL("INSERT OR REPLACE INTO Artists (_id, title, subtitle, discoverable) VALUES (?, ?, ?, ?)", new Object[]{7, "The Lanterns", "Folk", 1});
        database.execSQL("INSERT OR REPLACE INTO Artists (_id, title, subtitle, discoverable) VALUES (?, ?, ?, ?)", new Object[]{8, "Quiet Hours", "Ambient", 0});
        app.resetApplication();

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            MainMobileActivity activity = controller.get();
            findByTag(activity.findViewById(R.id.left_menu_content), "discover").performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(shown), shown instanceof DiscoverFragment);
            // The tiles' query runs on a loader thread, and its answer comes back on the main thread
            List<String> texts = texts(shown, "The Lanterns");
            assertTrue(texts.toString(), texts.contains("The Lanterns"));
            assertTrue(texts.toString(), !texts.contains("Quiet Hours"));
        }
    }

    @Test
    public void duringTheFestivalTheComingShowsLeadAndTheListKeepsRefreshingAfterAPause() throws Exception {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        for (String table : new String[]{"Artists", "Venues", "Shows"}) {
            database.execSQL("DELETE FROM " + table);
        }
        LocalDateTime now = LocalDateTime.now();
        database.execSQL("INSERT INTO Venues (_id, title) VALUES (?, ?)", new Object[]{1, "Main Stage"});
        database.execSQL("INSERT INTO Artists (_id, title, subtitle, discoverable) VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
                new Object[]{7, "The Lanterns", "Folk", 1, 8, "Harbour Choir", "Choir", 1, 9, "Late Addition", "Rock", 1});
        show(database, 3, 7, now.minusHours(3), now.minusHours(2));
        show(database, 4, 8, now.plusHours(2), now.plusHours(3));
        app.resetApplication();
        ConfigManager2.getInstance(app).load(new JSONObject().put("discover_during_mode", true)
                .put("general_date_start", now.minusDays(1).format(DateTimeFormatter.ISO_LOCAL_DATE))
                .put("general_date_end", now.plusDays(1).format(DateTimeFormatter.ISO_LOCAL_DATE)));

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            findByTag(controller.get().findViewById(R.id.left_menu_content), "discover").performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
            List<String> texts = texts(shown, "Harbour Choir");
            // The coming show, then the ended one
            assertTrue(texts.toString(), texts.indexOf("Harbour Choir") >= 0 && texts.indexOf("Harbour Choir") < texts.indexOf("The Lanterns"));

            // A show added while a window covered the screen is there a minute after it is back
            controller.pause();
            show(database, 5, 9, now.plusHours(4), now.plusHours(5));
            controller.resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue(texts(shown, "Late Addition").contains("Late Addition"));
        } finally {
            ConfigManager2.getInstance(app).load(new JSONObject());
        }
    }

    private static void show(SQLiteDatabase database, int id, int artist, LocalDateTime start, LocalDateTime end) {
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm:ss");
        database.execSQL("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{id, 2, artist, 1, start.format(DateTimeFormatter.ISO_LOCAL_DATE), start.format(DateTimeFormatter.ISO_LOCAL_DATE),
                        start.format(time), end.format(DateTimeFormatter.ISO_LOCAL_DATE), end.format(time)});
    }

    /** The fragment's texts, once the loader thread's answer with the awaited one is shown. */
    private static List<String> texts(Fragment shown, String awaited) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && !texts.contains(awaited); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            texts.clear();
            collectTexts(shown.getView(), texts);
        }
        return texts;
    }
}
