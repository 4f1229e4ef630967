package com.welredor.android.engine;

import static org.junit.Assert.assertEquals;

import com.squareup.moshi.Moshi;
import com.welredor.android.engine.model.Event;
import com.welredor.android.lookalike.api.model.LookalikeData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.observers.TestObserver;
import kotlin.Pair;
import org.junit.Test;

public class RhinoEngineTest {
    // Query "7" holds once a Favorite event is seen; any other event is reported as an error.
    private static final String SCRIPT =
            "function init(states, env, events) {}\n"
            + "function update_environment(env) {}\n"
            + "function query_ids() { return ['7']; }\n"
            + "function process_events(events) {\n"
            + "  for (var i = 0; i < events.length; i++) {\n"
            + "    if (events[i].name != 'Favorite') { SDK.errors('unknown ' + events[i].name); continue; }\n"
            + "    SDK.state_change(JSON.stringify({'7': {id: 'q7', tags: [], checksum: 'c', state: {},"
            + " result: {active: true}, activations: {}}}));\n"
            + "  }\n"
            + "}\n";

    @Test
    public void eventsRunThroughTheScriptIntoSegmentsAndErrors() {
        List<String> errors = new ArrayList<>();
        RhinoEngine engine = new RhinoEngine(new Moshi.Builder().build(), (message, throwable) -> errors.add(message),
                message -> { }, null);
        engine.updateScript("user1", "s1", SCRIPT, Collections.emptyMap(), Collections.emptyList(),
                Collections.emptyList(), Collections.emptyMap(), Collections.emptySet(),
                new LookalikeData(Collections.emptyList()), 100);
        TestObserver<Pair<String, List<Integer>>> segments = engine.getSegments().test();

        engine.processEvents(Arrays.asList(new Event("Favorite", Collections.emptyMap(), "2024-06-01T12:00:00.000Z", "s1"),
                new Event("Other", Collections.emptyMap(), "2024-06-01T12:00:01.000Z", "s1")));

        segments.assertValues(new Pair<>("user1", Collections.emptyList()), new Pair<>("user1", Collections.singletonList(7)));
        assertEquals(Collections.singletonList("unknown Other"), errors);
        engine.close();
    }
}
