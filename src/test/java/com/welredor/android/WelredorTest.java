package com.welredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;

import androidx.room.Room;

import com.welredor.android.common.room.WelredorDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;
import net.pelvevik.androidcolocator.eventmodel.CachedEvent;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelredorTest {
    private static final UUID PROJECT = UUID.fromString("00000000-0000-0000-0000-000000000014");
    private static final String CONFIG = "{\"events_cache_size_limit\":100,\"max_errors\":10,\"error_window_seconds\":3600,"
            + "\"event_batch_delay_seconds\":0,\"event_batch_size\":1,\"session_timeout_seconds\":1800,"
            + "\"event_cache_duration_seconds\":0,\"tpd_alias_tags\":[],\"usage_store_limit\":10,\"metric_batch_size_limit\":100,"
            + "\"metric_batch_delay_seconds\":1,\"metric_chance\":100,\"max_metric_count\":1000,\"enabled\":true,\"disabled_for\":[]}";
    // Query "7" holds once a Favorite event is seen by a user the lookalike model m1 covers; the model's data may
    // reach the environment before or after the event, and environment updates carry only what changed.
    private static final String SCRIPT = "var env = {}, favorite = false;\n"
            + "function init(states, e, events) { env = e; process(events); }\n"
            + "function update_environment(e) { for (var key in e) env[key] = e[key]; check(); }\n"
            + "function query_ids() { return ['7']; }\n"
            + "function process(events) { for (var i = 0; i < events.length; i++) favorite = favorite || events[i].name == 'Favorite'; }\n"
            + "function check() {\n"
            + "  if (favorite && env.lookalike && env.lookalike.m1) SDK.state_change(JSON.stringify({'7': {id: 'q7',"
            + " tags: ['fans'], checksum: 'c', state: {}, result: {active: true}, activations: {}}}));\n"
            + "}\n"
            + "function process_events(events) { process(events); check(); }\n";

    @Test
    public void trackedEventBecomesASegmentThatIsSyncedAndSurvivesARestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> sent = new CopyOnWriteArrayList<>();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String body = request.getBody().readUtf8();
                sent.add(path + " " + body);
                if (path.equals("/cdn/" + PROJECT + "/config.json")) return new MockResponse().setBody(CONFIG);
                if (path.equals("/cdn/" + PROJECT + "/script.js")) return new MockResponse().setBody(SCRIPT);
                if (path.equals("/cdn/lookalike/" + PROJECT + ".json")) {
                    return new MockResponse().setBody("{\"models\":[{\"id\":\"m1\",\"data_preference\":\"1p\",\"weights\":{\"1p\":0.5}}]}");
                }
                if (path.startsWith("/api/events?user_id=")) return new MockResponse().setBody("[]");
                if (path.equals("/api/events?debug=false")) {
                    try {
                        StringBuilder answer = new StringBuilder("[");
                        for (int i = 0; i < new JSONArray(body).length(); i++) {
                            answer.append(i == 0 ? "" : ",").append("{\"code\":201,\"event\":{\"id\":\"ev-").append(sent.size())
                                    .append("\",\"time\":\"2024-06-01T12:00:00.000Z\"}}");
                        }
                        return new MockResponse().setBody(answer.append("]").toString());
                    } catch (Exception e) {
                        return new MockResponse().setResponseCode(400);
                    }
                }
                if (path.equals("/api/metrics") || path.equals("/api/thirdparty/usage")) return new MockResponse();
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String api = server.url("/api/").toString();
        String cdn = server.url("/cdn/").toString();

        Welredor welredor = new Welredor(context, PROJECT, PROJECT, Collections.emptyList(), null, Collections.emptyList(),
                api, cdn, null, 10L);
        welredor.eventTracker().track("Favorite", EventProperties.Companion.of(new Pair<>("artist", "A")));

        waitFor(() -> welredor.getCurrentSegments().equals(Collections.singletonList(7)));
        waitFor(() -> sent.stream().anyMatch(r -> r.startsWith("/api/events?debug=false") && r.contains("\"SegmentEntry\"")));
        waitFor(() -> sent.stream().anyMatch(r -> r.startsWith("/api/metrics") && r.contains("sdk_")));
        waitFor(() -> sent.stream().anyMatch(r -> r.startsWith("/api/thirdparty/usage") && r.contains("\"usage\"")));
        assertTrue(sent.stream().anyMatch(r -> r.startsWith("/api/events?debug=false") && r.contains("\"Favorite\"")
                && r.contains("\"artist\":\"A\"")));
        assertEquals(Collections.singletonMap("fans", Collections.singletonList(7)), welredor.getCurrentReactions());
        welredor.close();

        // A new instance starts from the segments cached on the device, and the events stay in the project's database.
        Welredor restarted = new Welredor(context, PROJECT, PROJECT, Collections.emptyList(), null, Collections.emptyList(),
                api, cdn, null, 10L);
        assertEquals(Collections.singletonList(7), restarted.getCurrentSegments());
        restarted.close();
        WelredorDb db = Room.databaseBuilder(context, WelredorDb.class, PROJECT + ".db").allowMainThreadQueries().build();
        List<String> stored = new ArrayList<>();
        // The closed instances may still be writing their last state: the read waits for the lock.
        waitFor(() -> {
            try {
                stored.clear();
                for (CachedEvent event : db.eventDao().getEventsForUser(welredor.currentUserId()).blockingGet()) {
                    stored.add(event.getName() + (event.getWelredorId().startsWith("ev-") ? " synced" : ""));
                }
                return true;
            } catch (SQLiteDatabaseLockedException locked) {
                return false;
            }
        });
        assertTrue(stored.toString(), stored.contains("Favorite synced") && stored.contains("SegmentEntry synced"));
        db.close();
        server.shutdown();
    }

    private interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.holds());
    }
}
