package net.pelvevik.androidcolocator.eventsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;

import com.squareup.moshi.Moshi;
import com.welredor.android.common.Logger;
import com.welredor.android.common.model.RequestError;
import com.welredor.android.common.moshi.DateAdapter;
import com.welredor.android.common.room.WelredorDb;
import com.welredor.android.config.api.model.SdkConfiguration;
import com.welredor.android.event.api.EventApi;
import com.welredor.android.network.NetworkConnectivityProviderImpl;
import com.welredor.android.network.NetworkErrorHandlerImpl;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import net.pelvevik.androidcolocator.eventmodel.CachedEvent;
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
public class EventPublisherTest {

    private static CachedEvent event(String name, long time) {
        return new CachedEvent(0, "user-1", name, new Date(time), "session-1", null, Collections.singletonList(7),
                Collections.singletonMap("artist", "A"), "UNPUBLISHED");
    }

    @Test
    public void publishesAFullBatchAndStoresEachEventsAnswer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Logger logger = message -> { };
        WelredorDb db = Room.inMemoryDatabaseBuilder(context, WelredorDb.class).allowMainThreadQueries().build();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(200).setBody("[{\"code\":201,\"event\":{\"id\":\"ev-1\","
                + "\"time\":\"2024-06-01T12:00:00.500Z\"}},{\"code\":400,\"error\":{\"code\":\"bad_name\",\"message\":\"bad\"}}]"));
        server.start();
        Moshi moshi = new Moshi.Builder().add(DateAdapter.INSTANCE).build();
        EventApi api = new Retrofit.Builder().baseUrl(server.url("/v2.0/"))
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(EventApi.class);
        NetworkConnectivityProviderImpl connectivity = new NetworkConnectivityProviderImpl(context, (message, e) -> { });
        EventPublisher publisher = new EventPublisher(api, db.eventDao(),
                new NetworkErrorHandlerImpl(connectivity, moshi.adapter(RequestError.class), logger, (message, e) -> { }, 10),
                new NoMetrics(), logger, () -> Observable.just(new SdkConfiguration(100, 10, 3600, 60, 2, 1800, 3600, Collections.emptyList(), 100, 100, 60, 100, 1000, true, Collections.emptyList())));
        db.eventDao().insertWithStrategy(100, event("Favorite", 1_717_243_200_000L), event("Bad name", 1_717_243_201_000L));
        Disposable publishing = publisher.syncEvents().subscribe();

        RecordedRequest request = server.takeRequest(30, TimeUnit.SECONDS);
        String body = request.getBody().readUtf8();
        assertEquals("/v2.0/events?debug=false", request.getPath());
        assertTrue(body, body.startsWith("[{\"user_id\":\"user-1\",\"name\":\"Favorite\",\"time\":\"2024-06-01T12:00:00.000Z\","
                + "\"session_id\":\"session-1\",\"segments\":[7],\"properties\":{\"artist\":\"A\"}}"));
        db.eventDao().countUnpublishedEvents().filter(count -> count == 0).timeout(30, TimeUnit.SECONDS).blockingFirst();
        List<CachedEvent> events = db.eventDao().getEventsForUser("user-1").blockingGet();
        assertEquals("ev-1", events.get(0).getWelredorId());
        assertEquals(new Date(1_717_243_200_500L), events.get(0).getTime());
        assertEquals("INVALID", events.get(1).getWelredorId());
        publishing.dispose();
        db.close();
        server.shutdown();
    }
}
