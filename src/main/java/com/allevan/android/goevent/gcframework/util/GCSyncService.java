package com.allevan.android.goevent.gcframework.util;

import android.app.IntentService;
import android.content.Context;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Base of the services that sync content in the background, one intent at a time. The caller
 * passes a ResultReceiver in the "com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER"
 * extra; the service sends it 48879 when it starts, then 51966 when done or 57005 on failure.
 */
public abstract class GCSyncService extends IntentService {

    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private static OkHttpClient httpClient;

    public GCSyncService(String name) {
        super(name);
    }

    /** The HTTP client shared by all the app's syncs, with a disk cache in the app's cache dir. */
    public static synchronized OkHttpClient getHttpClient(Context context) {
        if (httpClient == null) {
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "http");
            httpClient = new OkHttpClient.Builder()
                    .cache(new Cache(cacheDir, CACHE_SIZE))
                    .build();
        }
        return httpClient;
    }

    public OkHttpClient getHttpClient() {
        return getHttpClient(this);
    }
}
