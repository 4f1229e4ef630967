package com.allevan.android.goevent.modules.recommender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.goframework.GOBaseFragment;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.modules.recommender.ui.MusicRecommenderFragment;
import com.allevan.android.goevent.modules.recommender.ui.RecommenderResultsFragment;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;
import com.sun.net.httpserver.HttpServer;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.database.DatabaseManager;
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

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The music recommender on the main screen, against the stub server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicRecommenderTest {

    private static final String RECOMMENDATIONS = "{\"recommendations\":[{\"id\":8,\"type\":2,\"title\":\"Harbour Choir\","
            + "\"score\":0.8,\"perfect_match\":false,\"from\":[{\"name\":\"The Lanterns\"}]}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        Path answer = folder.getRoot().toPath().resolve("musicrecommender/client-2022/recommendations/index");
        Files.createDirectories(answer.getParent());
        Files.writeString(answer, RECOMMENDATIONS);
        // The stub server is in the unnamed package, which a named one can't import.
        server = (HttpServer) Class.forName("StubServer").getMethod("start", Path.class, int.class)
                .invoke(null, folder.getRoot().toPath(), 0);
        System.setProperty("goevent.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("goevent.server");
    }

    @Test
    public void theRecommenderAsksTheServerWithTheFavouritesAndShowsTheRecommendations() throws Exception {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        SQLiteDatabase database = DatabaseManager.getInstance(app).getDatabase();
        database.execSQL("INSERT OR REPLACE INTO Artists (_id, title, subtitle) VALUES (?, ?, ?), (?, ?, ?)",
                new Object[]{7, "The Lanterns", "Folk", 8, "Harbour Choir", "Choir"});
        app.resetApplication();
        GOFavoriteManager.Companion.getInstance(app).edit().add("The Lanterns", 2, 7).commit();

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            MainMobileActivity activity = controller.get();
            GOBaseFragment start = (GOBaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            activity.pushFragment(start, MusicRecommenderFragment.class, null);
            shadowOf(Looper.getMainLooper()).idle();

            // The builder gathers the favourites off the main thread, then starts the service
            Intent fetch = null;
            for (int i = 0; i < 100 && fetch == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                for (Intent started = shadowOf(app).getNextStartedService(); started != null && fetch == null;
                        started = shadowOf(app).getNextStartedService()) {
                    if (MusicRecommenderService.class.getName().equals(started.getComponent().getClassName())) {
                        fetch = started;
                    }
                }
            }
            assertNotNull(fetch);
            assertEquals(List.of("7"), fetch.getStringArrayListExtra("com.allevan.android.goevent.extra.FAVORITES"));

            // The festival's artists pass by in the compared rows, the even ones
            TextView firstCompared = (TextView) ((ViewGroup) activity.findViewById(R.id.names_animated_view)).getChildAt(0);
            for (int i = 0; i < 50 && firstCompared.getText().length() == 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            assertTrue(firstCompared.getText().length() > 0);

            // The service runs as its host runs it, and its answer replaces the screen with the results
            Robolectric.buildService(MusicRecommenderService.class, fetch).create().startCommand(0, 1);
            Fragment shown = null;
            for (int i = 0; i < 100 && !(shown instanceof RecommenderResultsFragment); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            }
            assertTrue(String.valueOf(shown), shown instanceof RecommenderResultsFragment);
            ListView list = shown.getView().findViewById(android.R.id.list);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Harbour Choir", ((MusicRecommendation) list.getAdapter().getItem(0)).getTitle());

            // The server was sent the favourite artist's id
            Path received = folder.getRoot().toPath().resolve("_received/musicrecommender/client-2022/recommendations");
            String body;
            try (Stream<Path> files = Files.list(received)) {
                body = files.map(file -> {
                    try {
                        return URLDecoder.decode(Files.readString(file), StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }).collect(Collectors.joining());
            }
            assertTrue(body, body.contains("\"favorites\":[\"7\"]"));
        }
    }
}
