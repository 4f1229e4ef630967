package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Bundle;
import android.os.Looper;

import androidx.room.Room;

import com.allevan.android.goevent.goframework.evidon.ConsentProvider;
import com.allevan.android.goevent.goframework.evidon.Vendor;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;
import com.welredor.android.EventProperties;
import com.welredor.android.Welredor;
import com.welredor.android.common.room.WelredorDb;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlin.Pair;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.eventmodel.CachedEvent;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Screen views from the app's start reach the enabled metrics providers; the segmentation SDK, built as the app
 * builds it but with the content server stand-in as its API and CDN, runs the project's script on tracked events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalyticsTest {
    /** The project id that the Welredor provider gives the SDK. */
    private static final UUID PROJECT = UUID.fromString("00000000-0000-0000-0000-000000000000");
    private static final String CONFIG = "{\"events_cache_size_limit\":100,\"max_errors\":10,\"error_window_seconds\":3600,"
            + "\"event_batch_delay_seconds\":0,\"event_batch_size\":1,\"session_timeout_seconds\":1800,"
            + "\"event_cache_duration_seconds\":0,\"tpd_alias_tags\":[],\"usage_store_limit\":10,\"metric_batch_size_limit\":100,"
            + "\"metric_batch_delay_seconds\":1,\"metric_chance\":100,\"max_metric_count\":1000,\"enabled\":true,\"disabled_for\":[]}";
    private static final String SCRIPT_HEAD = "function init(states, env, events) {}\n"
            + "function update_environment(env) {}\n"
            + "function query_ids() { return ['7']; }\n";

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    /** Firebase Analytics measures nothing without the project's Google app id, so its calls are kept here. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        static final List<String> LOGGED = new CopyOnWriteArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            LOGGED.add(name + " " + params.getString("screen_name") + " " + params.getString(FirebaseAnalytics.Param.SCREEN_CLASS));
        }
    }

    @Test
    @Config(shadows = ShadowFirebaseAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
    public void openingScreensSendsScreenViewsToTheEnabledProviders() throws Exception {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true);
        new PreferenceStore("evidon", app).edit()
                .putStringSet("accepted_vendors", Collections.singleton(String.valueOf(Vendor.FIREBASE.getId()))).commit();
        // Managers of an earlier test's application go.
        for (Class<?> manager : new Class<?>[]{GOAnalyticsManager.class, ConsentProvider.class}) {
            java.lang.reflect.Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ShadowFirebaseAnalytics.LOGGED.clear();

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity.class);
        try (ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            controller.get().findViewById(R.id.left_menu_content).findViewWithTag("venues/R:100005").performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }

        // Quantcast and Welredor are partner-build providers (PartnerType.isEnabled), so Firebase is the one here.
        List<String> logged = ShadowFirebaseAnalytics.LOGGED;
        assertTrue(logged.toString(), logged.contains("screen_view ArtistList MainMobileActivity"));
        assertTrue(logged.toString(), logged.contains("screen_view VenueList MainMobileActivity"));
    }

    @Test
    public void trackedEventsBecomeSegmentsSyncedToTheServerThatSurviveARestart() throws Exception {
        Path root = served.getRoot().toPath();
        HttpServer server = serve(root, "function process_events(events) {\n"
                + "  for (var i = 0; i < events.length; i++) {\n"
                + "    if (events[i].name == 'Favorite') SDK.state_change(JSON.stringify({'7': {id: 'q7', tags: ['fans'],"
                + " checksum: 'c', state: {}, result: {active: true}, activations: {}}}));\n"
                + "  }\n"
                + "}\n");
        Context context = RuntimeEnvironment.getApplication();
        try {
            Welredor welredor = sdk(context, server);
            // As the Welredor provider tracks an added favourite.
            welredor.eventTracker().track("Favorite", EventProperties.Companion.of(new Pair<>("appName", "Summerfest"),
                    new Pair<>("type", "create"), new Pair<>("artistName", "The Lanterns")));

            waitFor(() -> welredor.getCurrentSegments().equals(Collections.singletonList(7)));
            WelredorDb db = Room.databaseBuilder(context, WelredorDb.class, PROJECT + ".db").allowMainThreadQueries().build();
            waitFor(() -> stored(db, welredor.currentUserId()).stream().map(event -> event.split(" ")[0])
                    .collect(Collectors.toList()).containsAll(List.of("Favorite", "SegmentEntry")));
            welredor.close();

            Welredor restarted = sdk(context, server);
            assertEquals(Collections.singletonList(7), restarted.getCurrentSegments());
            // Synced events keep the server's id (a UUID here). The publisher starts on a change in the count of
            // unpublished events, so an event that became unpublished as another was published goes at this start.
            waitFor(() -> stored(db, restarted.currentUserId()).containsAll(List.of("Favorite 36", "SegmentEntry 36")));
            String sent = received(root, "v2.0/events");
            assertTrue(sent, sent.contains("\"SegmentEntry\"") && sent.contains("\"artistName\":\"The Lanterns\""));
            restarted.close();
            db.close();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aScriptThatThrowsIsReportedThroughTheErrorsApi() throws Exception {
        Path root = served.getRoot().toPath();
        HttpServer server = serve(root, "function process_events(events) { throw new Error('no segment for ' + events[0].name); }\n");
        Context context = RuntimeEnvironment.getApplication();
        try {
            Welredor welredor = sdk(context, server);
            welredor.eventTracker().track("Favorite", EventProperties.Companion.of(new Pair<>("artistName", "The Lanterns")));
            // The error stops the SDK, which keeps its report for the errors API.
            WelredorDb db = Room.databaseBuilder(context, WelredorDb.class, PROJECT + ".db").allowMainThreadQueries().build();
            waitFor(() -> db.errorDao().unpublishedErrors().blockingFirst().stream()
                    .anyMatch(error -> String.valueOf(error.getStackTrace()).contains("no segment for Favorite")));
            db.close();
            welredor.close();

            // The next start, with the project's mended script, sends the report.
            write(root.resolve(PROJECT + "/script.js"), SCRIPT_HEAD + "function process_events(events) {}\n");
            Welredor restarted = sdk(context, server);
            waitFor(() -> received(root, "v2.0/errors").contains("no segment for Favorite"));
            restarted.close();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anIdentityGivenOnANewInstallBringsBackItsUser() throws Exception {
        Path root = served.getRoot().toPath();
        HttpServer server = serve(root, "function process_events(events) {}\n");
        Context context = RuntimeEnvironment.getApplication();
        try {
            Welredor welredor = sdk(context, server);
            String user = welredor.currentUserId();
            welredor.setIdentity("fan@example.org");
            // Closed once the SDK has taken the server's answer, so that no late write reaches the new install
            WelredorDb db = Room.databaseBuilder(context, WelredorDb.class, PROJECT + ".db").allowMainThreadQueries().build();
            waitFor(() -> {
                try {
                    return db.aliasDao().aliases().blockingFirst().stream().anyMatch(alias -> user.equals(alias.getWelredorId()));
                } catch (SQLiteDatabaseLockedException locked) {
                    return false;
                }
            });
            db.close();
            welredor.close();

            // A new install has a user of its own until the server identifies the same identity.
            context.getSharedPreferences(PROJECT.toString(), Context.MODE_PRIVATE).edit().clear().commit();
            context.deleteDatabase(PROJECT + ".db");
            Welredor reinstalled = sdk(context, server);
            assertNotEquals(user, reinstalled.currentUserId());
            reinstalled.setIdentity("fan@example.org");
            waitFor(() -> user.equals(reinstalled.currentUserId()));
            reinstalled.close();
        } finally {
            server.stop(0);
        }
    }

    /** The stand-in serving the project's SDK configuration, this script, no lookalike models and no stored events. */
    private static HttpServer serve(Path root, String processEvents) throws Exception {
        write(root.resolve(PROJECT + "/config.json"), CONFIG);
        write(root.resolve(PROJECT + "/script.js"), SCRIPT_HEAD + processEvents);
        write(root.resolve("lookalike/" + PROJECT + ".json"), "{\"models\":[]}");
        write(root.resolve("v2.0/events"), "[]");
        return (HttpServer) Class.forName("StubServer").getMethod("start", Path.class, int.class).invoke(null, root, 0);
    }

    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** The SDK as the Welredor provider builds it, with the stand-in as its API and CDN hosts. */
    private static Welredor sdk(Context context, HttpServer server) {
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        return new Welredor(context, PROJECT, PROJECT, Collections.emptyList(), null, Collections.emptyList(),
                host + "/v2.0/", host + "/", null, 10L);
    }

    /** The user's events in the SDK's database, each with the length of its server id. */
    /** The stored events (none while an SDK instance still holds the database's lock). */
    private static List<String> stored(WelredorDb db, String userId) {
        List<String> stored = new ArrayList<>();
        try {
            for (CachedEvent event : db.eventDao().getEventsForUser(userId).blockingGet()) {
                stored.add(event.getName() + " " + event.getWelredorId().length());
            }
        } catch (SQLiteDatabaseLockedException locked) {
            stored.clear();
        }
        return stored;
    }

    /** The bodies that the stand-in kept for this path. */
    private static String received(Path root, String path) {
        Path dir = root.resolve("_received").resolve(path);
        if (!Files.isDirectory(dir)) {
            return "";
        }
        try (Stream<Path> bodies = Files.list(dir)) {
            return bodies.sorted().map(body -> {
                try {
                    return Files.readString(body);
                } catch (Exception e) {
                    return "";
                }
            }).collect(Collectors.joining("\n"));
        } catch (Exception e) {
            return "";
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
