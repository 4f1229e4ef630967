package net.pelvevik.androidcolocator.venuedetails;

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

/** The venues feature, opened from the left menu, lists the venues. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VenueListTest {

    @Test
    public void theVenuesAreListed() throws InterruptedException {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        database.execSQL("INSERT OR REPLACE INTO Venues (_id, title, subtitle) VALUES (?, ?, ?)", new Object[]{1, "Main Stage", "By the lake"});
        app.resetApplication();

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            MainMobileActivity activity = controller.get();
            findByTag(activity.findViewById(R.id.left_menu_content), "venues/R:100005").performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(shown), shown instanceof VenueListFragment);
            // The venues load on a background thread: wait for them in real time.
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < 50 && !texts.contains("Main Stage"); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                texts.clear();
                collectTexts(shown.getView(), texts);
            }
            assertTrue(texts.toString(), texts.contains("Main Stage"));
        }
    }
}
