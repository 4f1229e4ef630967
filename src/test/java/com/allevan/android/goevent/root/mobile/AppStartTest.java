package com.allevan.android.goevent.root.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.pelvevik.androidcolocator.testing.TestViews.collectTexts;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.artist.ArtistListFragment;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import net.pelvevik.androidcolocator.schedule2.ScheduleShowsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as its host runs it: the application, then the launcher activity. Also the
 * README's start command: it saves target/screen.png and prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startShowsTheMainScreenWithItsMenusAndStartFeature() throws Exception {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        // A returning user: the onboarding is done, and the project has one artist.
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        database.execSQL("INSERT OR REPLACE INTO Artists (_id, title, subtitle) VALUES (?, ?, ?)", new Object[]{7, "The Lanterns", "Folk"});
        app.resetApplication();

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            MainMobileActivity activity = controller.get();

            // The start feature: the first feature of the left menu (the line-up), with the artist.
            Fragment start = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(start), start instanceof ArtistListFragment);
            List<String> listTexts = new ArrayList<>();
            collectTexts(start.getView(), listTexts);
            assertTrue(listTexts.toString(), listTexts.contains("The Lanterns"));

            // The left menu holds one button per available feature.
            ViewGroup features = activity.findViewById(R.id.left_menu_content);
            assertNotNull(features);
            assertTrue(features.getChildCount() > 0);

            // The menu-bar buttons open the drawers.
            DrawerLayout drawers = activity.findViewById(R.id.drawer_layout);
            activity.findViewById(R.id.leftmenu_button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The drawer slides as it is drawn; nothing draws here, so its last step is taken.
            drawers.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(drawers.isDrawerOpen(Gravity.START));
            View decor = activity.getWindow().getDecorView();
            saveScreen(decor);

            // A feature button opens its screen: the second one is the programme ("shows").
            ViewGroup firstRow = (ViewGroup) features.getChildAt(0);
            assertEquals("shows", firstRow.getChildAt(1).getTag());
            firstRow.getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(shown), shown instanceof ScheduleShowsFragment);

            activity.findViewById(R.id.rightmenu_button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drawers.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(drawers.isDrawerOpen(Gravity.END));

            List<String> texts = new ArrayList<>();
            collectTexts(decor, texts);
            System.out.println("Screen texts: " + texts);
        }
    }

    private static void saveScreen(View decor) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
