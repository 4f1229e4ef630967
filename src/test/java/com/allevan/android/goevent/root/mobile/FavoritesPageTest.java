package com.allevan.android.goevent.root.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.pelvevik.androidcolocator.testing.TestViews.collectTexts;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.root.GoeventApplication;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The favourites page of the right menu lists the user's favourite artists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesPageTest {

    @Test
    public void aFavouriteArtistIsListed() {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        database.execSQL("INSERT OR REPLACE INTO Artists (_id, title, subtitle) VALUES (?, ?, ?)", new Object[]{7, "The Lanterns", "Folk"});
        app.resetApplication();
        GOFavoriteManager.Companion.getInstance(app).edit().add("The Lanterns", 2, 7).commit();

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            MainMobileActivity activity = controller.get();
            activity.findViewById(R.id.rightmenu_button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            ListView list = activity.findViewById(R.id.fav_list);
            List<String> texts = new ArrayList<>();
            collectTexts(list, texts);
            assertTrue(texts.toString(), texts.contains("The Lanterns"));
        }
    }

    @Test
    public void theFirstFavouriteOpensTheRightMenuOfTheMainScreenThatReplacedAnother() throws Exception {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        PreferenceStore preferences = new PreferenceStore("goevent", app);
        preferences.putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        preferences.putBoolean(PreferenceKeys.favoriteReminderAnimationPerformedKey(), false);
        // The favourites of an earlier test's application go.
        Field instance = GOFavoriteManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.resetApplication();

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        // A main screen that is gone, as after a rotation.
        Robolectric.buildActivity(MainMobileActivity.class, launcher).setup().destroy();
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            GOFavoriteManager.Companion.getInstance(app).edit().add("The Lanterns", 2, 7).commit();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            DrawerLayout drawers = controller.get().findViewById(R.id.drawer_layout);
            // The drawer slides as it is drawn; nothing draws here, so its last step is taken.
            drawers.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(drawers.isDrawerOpen(Gravity.END));
        }
    }
}
