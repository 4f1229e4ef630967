package net.pelvevik.androidcolocator.alias;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.room.Room;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;
import com.welredor.android.common.Logger;
import com.welredor.android.common.RepositoryImpl;
import com.welredor.android.common.model.RequestError;
import com.welredor.android.common.room.WelredorDb;
import com.welredor.android.identify.api.IdentifyApi;
import com.welredor.android.network.NetworkConnectivityProviderImpl;
import com.welredor.android.network.NetworkErrorHandlerImpl;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import arrow.core.Some;
import io.reactivex.disposables.Disposable;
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
public class AliasIdentityTest {

    @Test
    public void storedAliasIsIdentifiedAndTheServersUserIdTakesOver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Logger logger = message -> { };
        WelredorDb db = Room.inMemoryDatabaseBuilder(context, WelredorDb.class).allowMainThreadQueries().build();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"user_id\":\"welredor-9\"}"));
        server.start();
        Moshi moshi = new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build();
        IdentifyApi api = new Retrofit.Builder().baseUrl(server.url("/v2.0/"))
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(IdentifyApi.class);
        NetworkErrorHandlerImpl errors = new NetworkErrorHandlerImpl(new NetworkConnectivityProviderImpl(context, (m, e) -> { }),
                moshi.adapter(RequestError.class), logger, (m, e) -> { }, 10);
        UserIdProvider userIds = new UserIdProvider(new RepositoryImpl("alias-test", context), logger, () -> "user-1");

        new IdentityManager(db.aliasDao(), (m, e) -> { }, logger)
                .updateIdentity(new Some<>("fan@example.org"), "email", Collections.emptyMap());
        Disposable publishing = new AliasIdentityPublisher(api, Collections.emptyList(), userIds,
                moshi.adapter(RequestError.class), db.aliasDao(), errors, logger).publishUnsentAliases().subscribe();

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/v2.0/identify", request.getPath());
        assertEquals("{\"user_id\":\"user-1\",\"aliases\":[{\"identity\":\"fan@example.org\",\"tag\":\"email\",\"order\":0}]}",
                request.getBody().readUtf8());
        db.aliasDao().unsentAliases().filter(aliases -> aliases.isEmpty()).timeout(10, TimeUnit.SECONDS).blockingFirst();
        assertEquals("welredor-9", db.aliasDao().aliases().blockingFirst().get(0).getWelredorId());
        assertEquals("welredor-9", userIds.getUserId());
        publishing.dispose();
        db.close();
        server.shutdown();
    }
}
