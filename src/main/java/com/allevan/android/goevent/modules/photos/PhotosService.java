package com.allevan.android.goevent.modules.photos;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;

import net.pelvevik.androidcolocator.common.ApiUrls;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Syncs the photos of one album (ApiUrls.albumPicturesListUrl, by the album's goevent id): a JSON
 * array of photos, each with id, thumbnail_url, image_url, title, datetime and author.
 */
public class PhotosService extends PhotoListSyncService {

    public PhotosService() {
        super(PhotosService.class.getSimpleName());
    }

    @Override
    protected String getUrl(Intent intent) {
        return String.format(Locale.US, ApiUrls.getAlbumPicturesListUrl(),
                intent.getStringExtra("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID"),
                GOLocaleManager.GOLocaleManagerCompanion.obtain(this).getLanguageIndex(), "");
    }

    @Override
    protected Uri getUri(Intent intent) {
        return MultimediaContract.PhotoColumns.albumPhotosUri(intent.getIntExtra("com.allevan.android.goevent.extra.ALBUM_ID", -1));
    }

    @Override
    protected ContentValues toValues(JSONObject photo) {
        ContentValues values = new ContentValues();
        values.put("thumbnail_url", photo.optString("thumbnail_url"));
        values.put("image_url", photo.optString("image_url"));
        values.put("title", photo.optString("title"));
        values.put("datetime", photo.optString("datetime"));
        values.put("author", photo.optString("author"));
        return values;
    }
}
