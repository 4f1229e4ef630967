package com.allevan.android.goevent.modules.base.discover;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.pelvevik.androidcolocator.testing.TestViews.collectTexts;
import static net.pelvevik.androidcolocator.testing.TestViews.findByTag;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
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
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < 100 && !texts.contains("The Lanterns"); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                texts.clear();
                collectTexts(shown.getView(), texts);
            }
            assertTrue(texts.toString(), texts.contains("The Lanterns"));
            assertTrue(texts.toString(), !texts.contains("Quiet Hours"));
        }
    }
}
