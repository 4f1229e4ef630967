package net.pelvevik.androidcolocator.eventsync;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.room.Room;

import com.squareup.moshi.Moshi;
import com.welredor.android.common.Logger;
import com.welredor.android.common.RepositoryImpl;
import com.welredor.android.common.room.WelredorDb;
import com.welredor.android.config.api.model.SdkConfiguration;
import com.welredor.android.engine.RhinoEngine;
import com.welredor.android.lookalike.api.model.LookalikeData;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import kotlin.Pair;
import net.pelvevik.androidcolocator.alias.UserIdProvider;
import net.pelvevik.androidcolocator.client.ClientInfo;
import net.pelvevik.androidcolocator.config.ConfigProvider;
import net.pelvevik.androidcolocator.eventmodel.CachedEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SegmentEventsTest {
    // Query "7" holds once a Favorite event is seen.
    private static final String SCRIPT =
            "function init(states, env, events) {}\n"
            + "function update_environment(env) {}\n"
            + "function query_ids() { return ['7']; }\n"
            + "function process_events(events) {\n"
            + "  for (var i = 0; i < events.length; i++) {\n"
            + "    if (events[i].name == 'Favorite') SDK.state_change(JSON.stringify({'7': {id: 'q7', tags: [],"
            + " checksum: 'c', state: {}, result: {active: true}, activations: {}}}));\n"
            + "  }\n"
            + "}\n";

    @Test
    public void trackedEventReachesTheEngineAndItsStateChangeBecomesASegmentEntry() {
        Context context = RuntimeEnvironment.getApplication();
        Logger logger = message -> { };
        WelredorDb db = Room.inMemoryDatabaseBuilder(context, WelredorDb.class).allowMainThreadQueries().build();
        ConfigProvider config = () -> Observable.just(new SdkConfiguration(100, 10, 3600, 5, 10, 1800, 3600, Collections.emptyList(), 100, 100, 60, 100, 1000, true, Collections.emptyList()));
        UserIdProvider userIds = new UserIdProvider(new RepositoryImpl("project", context), logger, () -> "user-1");
        SessionManager sessions = new SessionManager(new RepositoryImpl("project", context), userIds, config, logger,
                () -> "session-1", System::currentTimeMillis);
        ClientInfo client = new ClientInfo() {
            @Override
            public String getSessionId() {
                return null;
            }

            @Override
            public Map<String, Object> getClient() {
                return Collections.singletonMap("platform", "android");
            }
        };
        SegmentEventProcessor segments = new SegmentEventProcessor(db.eventDao(), sessions, client, config, logger);
        RhinoEngine engine = new RhinoEngine(new Moshi.Builder().build(), (message, throwable) -> { }, logger, null);
        Completable.fromAction(() -> engine.updateScript("user-1", "session-1", SCRIPT, Collections.emptyMap(),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyMap(), Collections.emptySet(),
                new LookalikeData(Collections.emptyList()), 100)).subscribeOn(engine.getScheduler()).blockingAwait();
        CompositeDisposable running = new CompositeDisposable(
                new EventProcessor(sessions, new NoMetrics(), db.eventDao(), logger).processEvents(engine, engine, engine).subscribe(),
                segments.createEventProcessing(engine).subscribe());

        db.eventDao().insertWithStrategy(100, new CachedEvent(0, null, "Favorite", new Date(), null, null,
                Collections.emptyList(), Collections.singletonMap("artist", "A"), "UNPUBLISHED"));

        List<CachedEvent> events = Observable.interval(50, TimeUnit.MILLISECONDS)
                .map(tick -> db.eventDao().getEventsForUser("user-1").blockingGet())
                .filter(list -> list.size() == 2).timeout(10, TimeUnit.SECONDS).blockingFirst();
        assertEquals("Favorite", events.get(0).getName());
        assertEquals("session-1", events.get(0).getSessionId());
        assertEquals("SegmentEntry", events.get(1).getName());
        assertEquals(7.0, events.get(1).getProperties().get("segment_number"));
        assertEquals("q7", events.get(1).getProperties().get("segment_id"));
        assertEquals(Collections.singletonList(7), events.get(1).getSegments());
        assertEquals(new Pair<>("user-1", Collections.singleton("7")), segments.getSegmentStates().blockingFirst());
        running.dispose();
        Completable.fromAction(engine::close).subscribeOn(engine.getScheduler()).blockingAwait();
        db.close();
    }
}
