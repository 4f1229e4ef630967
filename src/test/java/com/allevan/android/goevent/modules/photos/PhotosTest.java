package com.allevan.android.goevent.modules.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.allevan.android.goevent.goframework.GOBaseFragment;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;
import com.sun.net.httpserver.HttpServer;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The photo albums: the album list syncs from the photos server (the stub server, through the
 * goevent.server setting), an album opens its photos, and a photo opens in the pager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    @After
    public void dropSetting() {
        System.clearProperty("goevent.server");
    }

    private static void waitFor(BooleanSupplier done, View list) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
    }

    /** Runs the sync service that the screen asked for, as the host would. */
    private static void runSync(Application app, Class<? extends PhotoListSyncService> service) {
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), sync.getComponent().getClassName());
        Robolectric.buildIntentService(service, sync).create().handleIntent();
    }

    @Test
    public void anAlbumOpensItsPhotosAndAPhotoOpensInThePager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int lang = GOLocaleManager.GOLocaleManagerCompanion.obtain(app).getLanguageIndex();
        Path root = served.getRoot().toPath();
        Path albums = root.resolve("photos/client-2022/list/lang-" + lang + "/index");
        Files.createDirectories(albums.getParent());
        Files.writeString(albums, "[{\"id\":\"a7\",\"title\":\"Friday night\",\"subtitle\":\"Main stage\",\"nb_photos\":1}]");
        Path photos = root.resolve("photos/client-2022/album-a7/pictures/list/lang-" + lang + "/index");
        Files.createDirectories(photos.getParent());
        Files.writeString(photos, "[{\"id\":\"p1\",\"title\":\"Encore\",\"author\":\"Sam\",\"datetime\":\"2022-06-24 23:10:00\"}]");
        HttpServer server = (HttpServer) Class.forName("StubServer").getMethod("start", Path.class, int.class).invoke(null, root, 0);
        System.setProperty("goevent.server", "http://127.0.0.1:" + server.getAddress().getPort());
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> main = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            MainMobileActivity activity = main.get();
            // The album list shows in the main screen, as a menu link would put it there.
            ((GOBaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment))
                    .replaceFragment(AlbumListFragment.class, new Bundle());
            shadowOf(Looper.getMainLooper()).idle();
            runSync(app, AlbumsService.class);
            ListView list = activity.findViewById(android.R.id.list);
            waitFor(() -> list.getChildCount() > 0, list);
            assertEquals(1, list.getAdapter().getCount());

            list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof PhotosFragment);
            runSync(app, PhotosService.class);
            GridView grid = activity.findViewById(R.id.photos_gridview);
            waitFor(() -> grid.getChildCount() > 0, grid);
            assertEquals(1, grid.getAdapter().getCount());

            grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
            Intent photo = shadowOf(activity).getNextStartedActivity();
            try (ActivityController<GOOneFragmentActivity> pager = Robolectric.buildActivity(GOOneFragmentActivity.class, photo).setup()) {
                ViewPager pages = pager.get().findViewById(R.id.paged_view);
                waitFor(() -> pages.getAdapter() != null, pages);
                assertEquals(1, pages.getAdapter().getCount());
                assertEquals("Encore", ((TextView) pager.get().findViewById(R.id.title)).getText().toString());
                assertEquals("Sam", ((TextView) pager.get().findViewById(R.id.subtitle)).getText().toString());
            }
        } finally {
            server.stop(0);
        }
    }
}
