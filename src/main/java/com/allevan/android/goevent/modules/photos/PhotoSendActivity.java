package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.common.ApiUrls;

import java.io.File;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a photo that the user took to its album (ApiUrls.albumPictureAddUrl) and tells the album
 * screen how it went through the ACTION_PHOTO_SEND broadcast.
 */
public class PhotoSendActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String albumId = getIntent().getStringExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID");
        final File photo = new File(getIntent().getStringExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH"));
        new Thread(() -> {
            boolean sent;
            Request request = new Request.Builder()
                    .url(String.format(Locale.US, ApiUrls.getAlbumPictureAddUrl(), albumId, ""))
                    .post(RequestBody.create(photo, MediaType.get("image/jpeg")))
                    .build();
            try (Response response = GCSyncService.getHttpClient(this).newCall(request).execute()) {
                sent = response.isSuccessful();
            } catch (Exception e) {
                sent = false;
            }
            sendBroadcast(new Intent("com.allevan.android.goevent.modules.photos.actions.ACTION_PHOTO_SEND")
                    .setPackage(getPackageName())
                    .putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_SENT_FEEDBACK_TEXT",
                            getString(sent ? R.string.photo_sent : R.string.photo_not_sent)));
            finish();
        }).start();
    }
}
