package net.pelvevik.androidcolocator.thirdparty;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.room.Room;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.welredor.android.MoshiFactory;
import com.welredor.android.common.Logger;
import com.welredor.android.common.RepositoryAdapterFactory;
import com.welredor.android.common.RepositoryImpl;
import com.welredor.android.common.model.RequestError;
import com.welredor.android.common.room.WelredorDb;
import com.welredor.android.config.api.model.SdkConfiguration;
import com.welredor.android.engine.RhinoEngine;
import com.welredor.android.network.NetworkConnectivityProviderImpl;
import com.welredor.android.network.NetworkErrorHandlerImpl;
import com.welredor.android.thirdparty.api.ThirdPartyDataApi;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import net.pelvevik.androidcolocator.alias2.AliasEntity;
import net.pelvevik.androidcolocator.client.ClientInfo;
import net.pelvevik.androidcolocator.eventmodel.CachedEvent;
import net.pelvevik.androidcolocator.eventsync.UserIdAndSessionId;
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
public class ThirdPartyDataTest {

    private static final SdkConfiguration config = new SdkConfiguration(100, 10, 3600, 5, 10, 1800, 3600,
            Collections.singletonList("email"), 100, 100, 60, 100, 1000, true, Collections.emptyList());

    private static final ClientInfo client = new ClientInfo() {
        @Override
        public String getSessionId() {
            return null;
        }

        @Override
        public Map<String, Object> getClient() {
            return Collections.singletonMap("platform", "android");
        }
    };

    @Test
    public void aliasOfAThirdPartyTagFetchesItsSegmentsAndStoresThemAsAnEvent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Logger logger = message -> { };
        WelredorDb db = Room.inMemoryDatabaseBuilder(context, WelredorDb.class).allowMainThreadQueries().build();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"dmp\":[\"sports\"]}"));
        server.start();
        Moshi moshi = MoshiFactory.INSTANCE.invoke();
        ThirdPartyDataApi api = new Retrofit.Builder().baseUrl(server.url("/v2.0/"))
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(ThirdPartyDataApi.class);
        NetworkErrorHandlerImpl errors = new NetworkErrorHandlerImpl(new NetworkConnectivityProviderImpl(context, (m, e) -> { }),
                moshi.adapter(RequestError.class), logger, (m, e) -> { }, 10);
        db.aliasDao().insert(new AliasEntity("email", "fan@example.org", Collections.emptyMap(), "UNPUBLISHED", false));
        ThirdPartyDataRepositoryImpl source = new ThirdPartyDataRepositoryImpl(api,
                () -> Observable.just(new UserIdAndSessionId("user-1", "session-1")),
                new RepositoryAdapterFactory(new RepositoryImpl("tpd-test", context), moshi, (m, e) -> { }).adapter(
                        Types.newParameterizedType(kotlin.Pair.class,
                                Types.newParameterizedType(Map.class, String.class, String.class),
                                Types.newParameterizedType(Map.class, String.class, Types.newParameterizedType(List.class, String.class)))),
                errors);
        ThirdPartyDataManager manager = new ThirdPartyDataManager(db.eventDao(),
                () -> Observable.just(new UserIdAndSessionId("user-1", "session-1")), client, () -> Observable.just(config), (m, e) -> { });
        ThirdPartyDataRepository processor = new ThirdPartyDataRepository(() -> Observable.just(config), source, manager,
                db.aliasDao(), logger);
        // The engine's segments for the user, as the engine state manager hands them over at start
        manager.querySegments(new kotlin.Pair<>("user-1", Collections.singletonList(7)),
                new RhinoEngine(moshi, (m, e) -> { }, logger, null));
        Disposable processing = processor.process().subscribe();

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/v2.0/thirdparty/data", request.getPath());
        assertEquals("{\"aliases\":{\"email\":\"fan@example.org\"}}", request.getBody().readUtf8());
        assertEquals(Collections.singletonMap("dmp", Collections.singletonList("sports")),
                processor.observeThirdPartyData().timeout(10, TimeUnit.SECONDS).blockingFirst());
        CachedEvent event = db.eventDao().countEvents().filter(count -> count == 1).timeout(10, TimeUnit.SECONDS)
                .flatMapSingle(count -> db.eventDao().getEventsWithoutUser()).blockingFirst().get(0);
        assertEquals("ThirdPartySegments", event.getName());
        assertEquals("dmp", event.getProperties().get("data_provider"));
        processing.dispose();
        db.close();
        server.shutdown();
    }

    @Test
    public void dataWrittenBeforeTheUserHasSegmentsIsStillStored() {
        Context context = RuntimeEnvironment.getApplication();
        WelredorDb db = Room.inMemoryDatabaseBuilder(context, WelredorDb.class).allowMainThreadQueries().build();
        ThirdPartyDataManager manager = new ThirdPartyDataManager(db.eventDao(),
                () -> Observable.just(new UserIdAndSessionId("user-1", "session-1")), client,
                () -> Observable.just(config), (m, e) -> { });
        // No engine has handed over segments yet.
        manager.write(Collections.singletonMap("dmp", Collections.singletonList("sports")));
        assertEquals(1, (int) db.eventDao().countEvents().filter(count -> count == 1).timeout(10, TimeUnit.SECONDS).blockingFirst());
        db.close();
    }
}
