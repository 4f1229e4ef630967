package net.pelvevik.androidcolocator.artist;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.pelvevik.androidcolocator.testing.TestViews.collectTexts;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.common.InternalLinkRouter;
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

/** A tap on an artist of the line-up opens the artist's screen with its texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtistDetailTest {

    @Test
    public void aTapOnAnArtistOpensItsScreen() {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        database.execSQL("INSERT OR REPLACE INTO Artists (_id, title, subtitle, description) VALUES (?, ?, ?, ?)",
                new Object[]{7, "The Lanterns", "Folk", "Four voices and a banjo."});
        app.resetApplication();

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            MainMobileActivity activity = controller.get();
            Fragment lineUp = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            ListView list = lineUp.getView().findViewById(android.R.id.list);
            int row = list.getHeaderViewsCount();
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(shown), shown instanceof ArtistDetailFragment);
            List<String> texts = new ArrayList<>();
            collectTexts(shown.getView(), texts);
            assertTrue(texts.toString(), texts.contains("The Lanterns"));
        }
    }

    @Test
    public void aLinkToAnArtistWithNoRowOpensAnEmptyScreen() {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        DatabaseManager.getInstance(app).getDatabase().execSQL("DELETE FROM Artists WHERE _id = ?", new Object[]{987654});

        Intent intent = InternalLinkRouter.resolveInternalLink(app, "internal://artist/987654");
        try (ActivityController<GOOneFragmentActivity> controller = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(shown), shown instanceof ArtistDetailFragment);
            assertNotNull(shown.getView());
        }
    }
}
