/*
 * Downloads one feed in a background service and hands the response stream to the feed type's
 * handler, which stores the items and returns how many are new. Progress is reported through an
 * optional ResultReceiver: one code when the sync starts, another with the new-item count on
 * success, and a third with an error description after an HTTP error or any thrown failure.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.allevan.android.goevent.gcframework.util.GCSyncService;

import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RssService extends GCSyncService {

    private static final String TAG = RssService.class.getSimpleName();

    public RssService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
        if (receiver != null) {
            // Sync started
            receiver.send(48879, Bundle.EMPTY);
        }

        // The intent must carry FEED_TYPE. This lookup, and the handler and request built from it,
        // run before the try block, so failures here send no error to the receiver.
        FeedType feedType = (FeedType)intent.getSerializableExtra("com.allevan.android.goevent.extra.FEED_TYPE");

        FeedHandler handler = feedType.getHandler(getApplicationContext());

        final String url = handler.getUrl();
        final Request request = new Request.Builder().url(url).build();

        try {
            final Response response = getHttpClient().newCall(request).execute();
            // Responses outside the 2xx range stop here with their status code, for example "Http
            // error 404", and nothing is parsed.
            if (!response.isSuccessful()) {
                Bundle errorBundle = new Bundle();
                errorBundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", "Http error " + response.code());
                if (receiver != null) {
                    // Sync failed
                    receiver.send(57005, errorBundle);
                }
                return;
            }

            final ResponseBody body = response.body();
            InputStream inStream = body.byteStream();
            int nbOfNewItems = handler.parse(inStream, getContentResolver());
            body.close();

            // Notify the receiver with the number of new items
            if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS", nbOfNewItems);
                receiver.send(51966, bundle);
            }
        } catch (Throwable th) {
            if (receiver != null) {
                Bundle errorBundle = new Bundle();
                errorBundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", th.toString());
                receiver.send(57005, errorBundle);
            }
        }
    }
}
