package net.pelvevik.androidcolocator.schedule2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.pelvevik.androidcolocator.testing.TestViews.collectTexts;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;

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
import java.util.ArrayList;
import java.util.List;

/** The programme, opened from the left menu, lists the festival's shows with their artist. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgrammeTest {

    @Test
    public void theProgrammeListsAShow() throws Exception {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        database.execSQL("INSERT OR REPLACE INTO Artists (_id, title, subtitle) VALUES (?, ?, ?)", new Object[]{7, "The Lanterns", "Folk"});
        database.execSQL("INSERT OR REPLACE INTO Venues (_id, title) VALUES (?, ?)", new Object[]{1, "Main Stage"});
        database.execSQL("INSERT OR REPLACE INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{3, 2, 7, 1, "2027-06-20", "2027-06-20", "20:00:00"});
        app.resetApplication();
        // The festival's days, as the project's config gives them.
        ConfigManager2.getInstance(app).load(new JSONObject().put("general_date_start", "2027-06-19").put("general_date_end", "2027-06-21"));

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            MainMobileActivity activity = controller.get();
            ViewGroup firstRow = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.left_menu_content)).getChildAt(0);
            firstRow.getChildAt(1).performClick();
            // The show dates load on a background task; its result comes back to the main thread.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }

            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(shown), shown instanceof ScheduleShowsFragment);
            List<String> texts = new ArrayList<>();
            collectTexts(shown.getView(), texts);
            assertTrue(texts.toString(), texts.contains("The Lanterns"));
        }
    }
}
