package net.pelvevik.androidcolocator.errorreporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;

import com.squareup.moshi.Moshi;
import com.welredor.android.common.Logger;
import com.welredor.android.common.RepositoryImpl;
import com.welredor.android.common.UserAgentProviderImpl;
import com.welredor.android.common.model.RequestError;
import com.welredor.android.common.room.WelredorDb;
import com.welredor.android.config.api.model.SdkConfiguration;
import com.welredor.android.engine.RhinoEngine;
import com.welredor.android.engine.model.Event;
import com.welredor.android.errorreporting.api.ErrorApi;
import com.welredor.android.lookalike.api.model.LookalikeData;
import com.welredor.android.network.NetworkConnectivityProviderImpl;
import com.welredor.android.network.NetworkErrorHandlerImpl;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import net.pelvevik.androidcolocator.alias.UserIdProvider;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ErrorReportingTest {
    private static final String SCRIPT = "/*! segments 3.1 */\n"
            + "function init(states, env, events) {}\n"
            + "function update_environment(env) {}\n"
            + "function query_ids() { return []; }\n"
            + "function process_events(events) {\n"
            + "  try { events[0].properties.artist.name.length; } catch (e) { SDK.errors('process_events: ' + e.message); }\n"
            + "}\n";

    @Test
    public void scriptErrorsAreStoredAndSentToTheErrorsApi() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Logger logger = message -> { };
        WelredorDb db = Room.inMemoryDatabaseBuilder(context, WelredorDb.class).build();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(201));
        server.start();
        ErrorApi api = new Retrofit.Builder().baseUrl(server.url("/v2.0/"))
                .addConverterFactory(MoshiConverterFactory.create(new Moshi.Builder().build()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(ErrorApi.class);
        UserIdProvider userIds = new UserIdProvider(new RepositoryImpl("project", context), logger, () -> "user-1");
        ErrorReportSender sender = new ErrorReportSender(
                () -> Observable.just(new SdkConfiguration(100, 10, 3600, 5, 10, 1800, 3600, Collections.emptyList(), 100, 100, 60, 100, 1000, true, Collections.emptyList())),
                () -> Observable.just(SCRIPT), db.errorDao(), userIds, new UserAgentProviderImpl(),
                "Summerfest", "5.0", "welredor", "1.4.2", logger, System::currentTimeMillis);
        NetworkConnectivityProviderImpl connectivity = new NetworkConnectivityProviderImpl(context, sender);
        ErrorPublisher publisher = new ErrorPublisher(api, db.errorDao(), connectivity,
                new NetworkErrorHandlerImpl(connectivity, new Moshi.Builder().build().adapter(RequestError.class), logger, sender, 10),
                logger);
        Disposable publishing = publisher.publishWhenConnected().subscribe();

        RhinoEngine engine = new RhinoEngine(new Moshi.Builder().build(), sender, logger, null);
        engine.updateScript("user-1", "s1", SCRIPT, Collections.emptyMap(), Collections.emptyList(), Collections.emptyList(),
                Collections.emptyMap(), Collections.emptySet(), new LookalikeData(Collections.emptyList()), 100);
        engine.processEvents(Collections.singletonList(
                new Event("ViewArtist", Collections.emptyMap(), "2024-06-01T12:00:00.000Z", "s1")));

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        String body = request.getBody().readUtf8();
        assertEquals("/v2.0/errors", request.getPath());
        assertTrue(body, body.contains("\"message\":\"process_events: Cannot read property \\\"name\\\" from undefined\""));
        assertTrue(body, body.contains("\"user_id\":\"user-1\"") && body.contains("\"script\":\"segments 3.1\""));
        assertTrue(db.errorDao().unpublishedErrors().filter(java.util.List::isEmpty).timeout(10, TimeUnit.SECONDS)
                .blockingFirst().isEmpty());
        publishing.dispose();
        engine.close();
        db.close();
        server.shutdown();
    }
}
