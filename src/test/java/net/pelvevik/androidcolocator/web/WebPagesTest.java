package net.pelvevik.androidcolocator.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.pelvevik.androidcolocator.testing.TestViews.findByTag;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.modules.editorial.AppCreditsHtmlFragment;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;
import com.sun.net.httpserver.HttpServer;

import net.pelvevik.androidcolocator.artist.ArtistDetailFragment;
import net.pelvevik.androidcolocator.common.AppInfo;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.navigation.ActivityLauncher;
import net.pelvevik.androidcolocator.pdf.PdfViewerFragment;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;

/** The web pages: an html/<id> page of the left menu with the links in it, and the credits page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    @Test
    public void thePageShowsAndItsLinksOpenTheirScreens() throws Exception {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        database.execSQL("INSERT OR REPLACE INTO TEXTS (foreign_id, value) VALUES (?, ?)",
                new Object[]{101, "<p>Getting here</p><a href=\"internal://artist/1\">The Lanterns</a>"});
        database.execSQL("INSERT OR REPLACE INTO Artists (_id, title) VALUES (?, ?)", new Object[]{1, "The Lanterns"});
        app.resetApplication();

        Bitmap poster = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(served.newFile("poster.png"))) {
            poster.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The stub server of stubs/server sits in the default package.
        HttpServer server = (HttpServer) Class.forName("StubServer").getMethod("start", Path.class, int.class)
                .invoke(null, served.getRoot().toPath(), 0);
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            MainMobileActivity activity = controller.get();
            findByTag(activity.findViewById(R.id.left_menu_content), "html/101").performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(shown), shown instanceof WebContentFragment);
            WebView webView = shown.getView().findViewById(R.id.web_view);
            assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Getting here"));

            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "internal://artist/1"));
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(ArtistDetailFragment.class.getName(), detail.getStringExtra(GOOneFragmentActivity.EXTRA_FRAGMENT));

            // An image or PDF link opens the viewer, which fetches it and shows its pages.
            String posterUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/poster.png";
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, posterUrl);
            Intent viewer = shadowOf(activity).getNextStartedActivity();
            assertEquals(PdfViewerFragment.class.getName(), viewer.getStringExtra(GOOneFragmentActivity.EXTRA_FRAGMENT));
            try (ActivityController<GOOneFragmentActivity> pages = Robolectric.buildActivity(GOOneFragmentActivity.class, viewer).setup()) {
                RecyclerView list = pages.get().findViewById(R.id.pages);
                for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertNotNull(list.getAdapter());
                assertEquals(1, list.getAdapter().getItemCount());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theCreditsPageFillsInTheAppAndItsUser() {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        database.execSQL("INSERT OR REPLACE INTO TEXTS (foreign_id, value) VALUES (?, ?), (?, ?)",
                new Object[]{982735, "1700", 1700, "<p>%s, version %s (framework %s), %s</p>"});
        new PreferenceStore("goevent", app).putString(PreferenceKeys.gcUserIdKey(), "u-42");
        app.resetApplication();

        Intent credits = ActivityLauncher.intentFor(app, AppCreditsHtmlFragment.class);
        try (ActivityController<GOOneFragmentActivity> controller = Robolectric.buildActivity(GOOneFragmentActivity.class, credits).setup()) {
            WebView webView = controller.get().findViewById(R.id.web_view);
            String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
            assertTrue(page, page.contains("<div id=\"content\"><p>" + AppInfo.INSTANCE.appName(app) + ", version "));
            assertTrue(page, page.contains(AppInfo.INSTANCE.appName(app) + " GC: u-42</p>"));
        }
    }
}
