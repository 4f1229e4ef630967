package com.allevan.android.goevent.modules.base.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.pelvevik.androidcolocator.testing.TestViews.texts;
import static net.pelvevik.androidcolocator.testing.TestViews.withText;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.goframework.GOBlurModalActivity;
import com.allevan.android.goevent.goframework.manager.PlayerManager;
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.tidal.TidalService;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;
import com.sun.net.httpserver.HttpServer;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.player2.PlayerFragment;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The music player from the app's start: an artist's listen links open the player modal, the Tidal
 * tracks come from the stub server (stubs/server) and play through Robolectric's media shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicPlayerTest {

    private static final String TRACKS = "{\"items\":["
            + "{\"id\":1,\"title\":\"Harbour Lights\",\"duration\":200,\"artist\":{\"name\":\"The Lanterns\"},\"album\":{\"title\":\"Tides\",\"cover\":\"ab-cd\"}},"
            + "{\"id\":2,\"title\":\"Low Water\",\"duration\":180,\"artist\":{\"name\":\"The Lanterns\"},\"album\":{\"title\":\"Tides\",\"cover\":\"ab-cd\"}}]}";

    private static final String APPLE_ALBUM = "{\"data\":[{\"id\":\"1440857781\",\"relationships\":{\"tracks\":{\"data\":["
            + song(11, "Harbour Lights") + "," + song(12, "Low Water") + "]}}}]}";

    private static String song(int id, String name) {
        return "{\"id\":\"" + id + "\",\"attributes\":{\"name\":\"" + name + "\",\"artistName\":\"The Lanterns\",\"albumName\":\"Tides\","
                + "\"previews\":[{\"url\":\"https://media.example/apple/" + id + ".m4a\"}],\"artwork\":{\"url\":\"https://media.example/art/{w}x{h}.{f}\"}}}";
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        Path root = folder.getRoot().toPath();
        write(root.resolve("v1/albums/42/tracks"), TRACKS);
        for (int id = 1; id <= 2; id++) {
            write(root.resolve("v1/tracks/" + id + "/urlpostpaywall"), "{\"urls\":[\"https://media.example/tidal/" + id + ".mp3\"]}");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media.example/tidal/" + id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        write(root.resolve("v1/catalog/us/albums/1440857781"), APPLE_ALBUM);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media.example/apple/11.m4a"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The stub server is in the unnamed package, which a named one can't import.
        server = (HttpServer) Class.forName("StubServer").getMethod("start", Path.class, int.class).invoke(null, root, 0);
        System.setProperty("goevent.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        PlayerManager.getInstance(RuntimeEnvironment.getApplication()).stop();
        server.stop(0);
        System.clearProperty("goevent.server");
    }

    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the main thread run until the condition holds: the loading service answers on it. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next started intent for this class; the ones before it (the start's services) are passed over. */
    private static Intent next(Supplier<Intent> started, Class<?> target) {
        for (Intent intent = started.get(); intent != null; intent = started.get()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Starts the app as a returning user; the line-up holds one artist with a Tidal and a Spotify link. */
    private static ActivityController<MainMobileActivity> start() {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        database.execSQL("DELETE FROM Artists");
        database.execSQL("INSERT INTO Artists (_id, title, subtitle, link1, link2, link3) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{7, "The Lanterns", "Folk", "https://tidal.com/browse/album/42", "https://open.spotify.com/album/4aawyAB9vmqN3uQ7FjRGTy",
                        "https://music.apple.com/us/album/tides/1440857781"});
        String[][] texts = {{"503013", "Listen on Tidal"}, {"503014", "Open Tidal"}, {"51511", "Album on Spotify"}, {"123", "Connect"}};
        for (String[] text : texts) {
            database.execSQL("INSERT OR REPLACE INTO TEXTS (foreign_id, value) VALUES (?, ?)", text);
        }
        app.resetApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return controller;
    }

    /** Opens the artist from the line-up. */
    private static void openArtist(MainMobileActivity activity) {
        Fragment lineUp = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        ListView list = lineUp.getView().findViewById(android.R.id.list);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        idle();
    }

    /** Taps a listen link of the artist's screen; answers the player modal. */
    private static ActivityController<GOBlurModalActivity> openListenLink(MainMobileActivity activity, String label) {
        View artist = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        View link = withText(artist, label);
        assertNotNull(label + " not in " + texts(artist), link);
        link.performClick();
        idle();

        Intent player = next(() -> shadowOf(activity).getNextStartedActivity(), GOBlurModalActivity.class);
        assertNotNull(player);
        ActivityController<GOBlurModalActivity> modal = Robolectric.buildActivity(GOBlurModalActivity.class, player).setup();
        idle();
        return modal;
    }

    /** Runs the loading service that the player started, as its host does, and waits for the track list. */
    private static ListView loadTracks(GOBlurModalActivity modal) throws InterruptedException {
        return loadTracks(modal, TidalService.class);
    }

    private static ListView loadTracks(GOBlurModalActivity modal, Class<? extends android.app.Service> service) throws InterruptedException {
        Intent load = next(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), service);
        assertNotNull(load);
        Robolectric.buildService(service, load).create().startCommand(0, 1);
        ListView tracks = modal.findViewById(android.R.id.list);
        waitFor(() -> tracks.getAdapter() != null && tracks.getAdapter().getCount() == 2);
        idle();
        return tracks;
    }

    @Test
    public void listenLinksOpenThePlayerWithTheTracksOfTheServer() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start()) {
            openArtist(controller.get());
            ActivityController<GOBlurModalActivity> modal = openListenLink(controller.get(), "Listen on Tidal");
            Fragment player = modal.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(player), player instanceof PlayerFragment);

            ListView tracks = loadTracks(modal.get());
            assertEquals(2, tracks.getAdapter().getCount());
            List<String> shown = texts(tracks.getAdapter().getView(1, null, tracks));
            assertTrue(shown.toString(), shown.contains("Low Water"));
            modal.close();

            // The Apple Music link: the album's tracks, whose 30-second previews play
            ActivityController<GOBlurModalActivity> apple = openListenLink(controller.get(), "Listen on Apple Music");
            ListView songs = loadTracks(apple.get(), AppleMusicService.class);
            assertEquals(2, songs.getAdapter().getCount());
            songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, songs.getAdapter().getItemId(0));
            idle();
            assertEquals(1, PlayerManager.getInstance(controller.get()).status());
            assertEquals("Harbour Lights", PlayerManager.getInstance(controller.get()).currentTrack().getTrackName());
            apple.close();
        }
    }

    @Test
    public void playAndStopChangeTheBottomPlayer() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start()) {
            MainMobileActivity activity = controller.get();
            openArtist(activity);
            ActivityController<GOBlurModalActivity> modal = openListenLink(activity, "Listen on Tidal");
            ListView tracks = loadTracks(modal.get());
            PlayerManager player = PlayerManager.getInstance(activity);

            // A tap on the first track plays it
            tracks.performItemClick(tracks.getAdapter().getView(0, null, tracks), 0, tracks.getAdapter().getItemId(0));
            idle();
            View button = activity.findViewById(R.id.bottom_player_button);
            TextView title = activity.findViewById(R.id.bottom_player_title);
            assertEquals(1, player.status());
            assertTrue(button.isSelected());
            assertEquals("Harbour Lights", title.getText().toString());

            button.performClick();
            idle();
            assertEquals(2, player.status());
            assertFalse(button.isSelected());

            button.performClick();
            idle();
            assertEquals(1, player.status());
            assertTrue(button.isSelected());
            modal.close();
        }
    }

    @Test
    public void theTidalAndSpotifyButtonsOpenTheirAppOrStorePage() throws Exception {
        try (ActivityController<MainMobileActivity> controller = start()) {
            MainMobileActivity activity = controller.get();
            openArtist(activity);
            ActivityController<GOBlurModalActivity> tidal = openListenLink(activity, "Listen on Tidal");
            tidal.get().findViewById(R.id.audioplayer_streaming_service_button).performClick();
            assertEquals("https://play.google.com/store/apps/details?id=com.aspiro.tidal",
                    shadowOf(tidal.get()).getNextStartedActivity().getDataString());

            // Once the Tidal app is installed, the button opens it
            ComponentName tidalApp = new ComponentName("com.aspiro.tidal", "com.aspiro.tidal.Main");
            PackageInfo tidalPackage = new PackageInfo();
            tidalPackage.packageName = "com.aspiro.tidal";
            shadowOf(activity.getPackageManager()).installPackage(tidalPackage);
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(tidalApp);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(tidalApp, launcher);
            tidal.get().findViewById(R.id.audioplayer_streaming_service_button).performClick();
            assertEquals(tidalApp, shadowOf(tidal.get()).getNextStartedActivity().getComponent());
            tidal.close();

            // The Spotify player: without the Spotify app its button opens the store page
            ActivityController<GOBlurModalActivity> spotify = openListenLink(activity, "Album on Spotify");
            Fragment player = spotify.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(player), player instanceof PlayerFragment);
            spotify.get().findViewById(R.id.audioplayer_streaming_service_button).performClick();
            assertEquals("market://details?id=com.spotify.music", shadowOf(spotify.get()).getNextStartedActivity().getDataString());
            spotify.close();
        }
    }
}
