import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.pelvevik.androidcolocator.testing.TestViews.collectTexts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevan.android.goevent.gcframework.BitmapMemoryCache;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.ProjectStateManager;
import com.allevan.android.goevent.goframework.ota.OtaJob;
import com.allevan.android.goevent.modules.multiproject.MultiProjectManager;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;
import com.sun.net.httpserver.HttpServer;

import net.pelvevik.androidcolocator.artist.ArtistListFragment;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import net.pelvevik.androidcolocator.schedule2.ScheduleShowsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The content update through the app's own classes: the stub server (stubs/server) holds a newer
 * version, the app started from its launcher activity fetches it, and its screens show it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtaUpdateTest {

    private static final String LATEST = "summerfest/2022/DATA_ID_PLACEHOLDER/latest/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<Intent> otaBroadcasts = new ArrayList<>();

    /** The database and its version are opened anew for this test's application. */
    @Before
    @After
    public void dropState() throws Exception {
        System.clearProperty("goevent.server");
        for (Class<?> type : new Class<?>[]{DatabaseManager.class, ProjectStateManager.class, ConfigManager2.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        BitmapMemoryCache.getInstance().clear();
    }

    /** A returning user whose project has one artist; the OTA broadcasts are counted. */
    private GoeventApplication startApp() {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        database.execSQL("INSERT OR REPLACE INTO Artists (_id, title, subtitle) VALUES (?, ?, ?)", new Object[]{7, "The Lanterns", "Folk"});
        app.resetApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                otaBroadcasts.add(intent);
            }
        }, new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));
        return app;
    }

    /** Runs the content update as the app's start does, and lets the main thread take its results. */
    private static void runUpdate(GoeventApplication app) throws Exception {
        OtaJob.Result ignored = app.startContentUpdate().get(2, TimeUnit.MINUTES);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Opens the feature at that place of the left menu's first row and gives the texts of its screen. */
    private static List<String> featureTexts(MainMobileActivity activity, int position, Class<?> screen) throws InterruptedException {
        ViewGroup features = activity.findViewById(R.id.left_menu_content);
        ((ViewGroup) features.getChildAt(0)).getChildAt(position).performClick();
        settle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(String.valueOf(shown), screen.isInstance(shown));
        List<String> texts = new ArrayList<>();
        collectTexts(shown.getView(), texts);
        return texts;
    }


    /** Lets the screens' loaders, which run on threads of their own, finish and report. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** A zip of the entries: names and contents in turn. */
    private static void zip(File zipFile, Object... entries) throws Exception {
        zipFile.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zipFile.toPath()))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
                out.closeEntry();
            }
        }
    }

    /** The bundled schedule database with one more artist, its show, and the project's editorial text. */
    private static byte[] newSchedule(Context context, File dir) throws Exception {
        File file = new File(dir, "schedule_0.sqlite");
        try (InputStream in = context.getAssets().open("schedule_0.sqlite"); OutputStream out = Files.newOutputStream(file.toPath())) {
            in.transferTo(out);
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        database.execSQL("INSERT INTO Artists (_id, title, subtitle) VALUES (?, ?, ?)", new Object[]{7, "The Lanterns", "Folk"});
        database.execSQL("INSERT INTO Artists (_id, title, subtitle) VALUES (?, ?, ?)", new Object[]{8, "Northern Tide", "Indie"});
        database.execSQL("INSERT INTO Venues (_id, title) VALUES (?, ?)", new Object[]{1, "Main Stage"});
        database.execSQL("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{3, 2, 8, 1, "2027-06-20", "2027-06-20", "20:00:00"});
        database.execSQL("INSERT INTO TEXTS (foreign_id, value) VALUES (?, ?)", new Object[]{4898, "<div>Pick your festival</div>"});
        database.close();
        return Files.readAllBytes(file.toPath());
    }

    private static byte[] redPng() throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                image.setRGB(x, y, 0xFF0000);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void aNewerVersionOnTheServerIsFetchedAndShown() throws Exception {
        GoeventApplication app = startApp();
        Path root = tmp.newFolder("server").toPath();
        Files.createDirectories(root.resolve(LATEST));
        Files.writeString(root.resolve(LATEST + "version"), "56");
        // The festival's days come with the new config.
        zip(root.resolve(LATEST + "schedule.zip").toFile(), "schedule_0.sqlite", newSchedule(app, tmp.newFolder("db")),
                "config.json", "{\"general_date_start\": \"2027-06-19\", \"general_date_end\": \"2027-06-21\"}".getBytes(StandardCharsets.UTF_8));
        zip(root.resolve(LATEST + "data-v56.zip").toFile(), "Design/summerfest_2022_leftmenu_background.png", redPng());
        HttpServer server = (HttpServer) Class.forName("StubServer").getMethod("start", Path.class, int.class).invoke(null, root, 0);

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            MainMobileActivity activity = controller.get();
            Fragment leftMenu = activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
            assertFalse(featureTexts(activity, 1, ScheduleShowsFragment.class).contains("Northern Tide"));
            assertFalse(featureTexts(activity, 0, ArtistListFragment.class).contains("Northern Tide"));

            System.setProperty("goevent.server", "http://127.0.0.1:" + server.getAddress().getPort());
            runUpdate(app);

            // The schedule of version 56 is the app's database, and the screens show its artist and show.
            assertEquals(56, ProjectStateManager.getInstance(app).getDatabaseVersion());
            assertEquals("2027-06-19", ConfigManager2.getInstance(app).getString("general_date_start"));
            List<String> texts = featureTexts(activity, 1, ScheduleShowsFragment.class);
            assertTrue(texts.toString(), texts.contains("Northern Tide"));
            texts = featureTexts(activity, 0, ArtistListFragment.class);
            assertTrue(texts.toString(), texts.contains("Northern Tide"));
            assertEquals("<div>Pick your festival</div>", MultiProjectManager.getEditorialContent(app));

            // The design image of the resources replaces the bundled one.
            Bitmap background = GOImageManager.Companion.getInstance(app).loadBitmap("leftmenu_background");
            assertNotNull(background);
            assertEquals(Color.RED, background.getPixel(0, 0));

            // MainMobileActivity heard the update: it built its drawers anew.
            assertNotSame(leftMenu, activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer));
            assertEquals(3, otaBroadcasts.size());
            assertEquals(0, otaBroadcasts.get(0).getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1));
            assertEquals(1, otaBroadcasts.get(1).getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1));
            assertTrue(otaBroadcasts.get(2).getBooleanExtra("com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED", false));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theSameVersionOrNoServerChangesNothing() throws Exception {
        GoeventApplication app = startApp();
        Path root = tmp.newFolder("server").toPath();
        Files.createDirectories(root.resolve(LATEST));
        Files.writeString(root.resolve(LATEST + "version"), "55");
        HttpServer server = (HttpServer) Class.forName("StubServer").getMethod("start", Path.class, int.class).invoke(null, root, 0);
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            MainMobileActivity activity = controller.get();
            Fragment leftMenu = activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);

            for (String server1 : new String[]{"http://127.0.0.1:" + server.getAddress().getPort(), "http://127.0.0.1:" + closedPort}) {
                System.setProperty("goevent.server", server1);
                runUpdate(app);
                assertEquals(55, ProjectStateManager.getInstance(app).getDatabaseVersion());
                assertTrue(otaBroadcasts.isEmpty());
                assertSame(leftMenu, activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer));
            }
            List<String> texts = featureTexts(activity, 0, ArtistListFragment.class);
            assertTrue(texts.toString(), texts.contains("The Lanterns"));
            assertFalse(texts.toString(), texts.contains("Northern Tide"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aResourceFileThatIsNoZipIsNotCountedAsInstalled() throws Exception {
        GoeventApplication app = startApp();
        Path root = tmp.newFolder("server").toPath();
        Files.createDirectories(root.resolve(LATEST));
        Files.writeString(root.resolve(LATEST + "version"), "56");
        zip(root.resolve(LATEST + "schedule.zip").toFile(), "schedule_0.sqlite", newSchedule(app, tmp.newFolder("db")));
        Files.writeString(root.resolve(LATEST + "data-v56.zip"), "not a zip");
        HttpServer server = (HttpServer) Class.forName("StubServer").getMethod("start", Path.class, int.class).invoke(null, root, 0);
        try {
            System.setProperty("goevent.server", "http://127.0.0.1:" + server.getAddress().getPort());
            runUpdate(app);
            // The schedule is installed; the resources are not, and no broadcast says they are.
            assertEquals(56, ProjectStateManager.getInstance(app).getDatabaseVersion());
            assertEquals(0, otaBroadcasts.get(0).getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1));
            assertTrue(otaBroadcasts.get(1).getBooleanExtra("com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED", false));
            assertEquals(2, otaBroadcasts.size());

            // The right file of that version is fetched at the next update.
            zip(root.resolve(LATEST + "data-v56.zip").toFile(), "Design/summerfest_2022_leftmenu_background.png", redPng());
            runUpdate(app);
            assertEquals(1, otaBroadcasts.get(2).getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1));
            assertEquals(Color.RED, GOImageManager.Companion.getInstance(app).loadBitmap("leftmenu_background").getPixel(0, 0));
        } finally {
            server.stop(0);
        }
    }
}
