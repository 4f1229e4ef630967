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
 * Syncs the photo albums (ApiUrls.photosListUrl): a JSON array of albums, each with id, title,
 * subtitle, image_url, nb_photos, can_comment and can_upload.
 */
public class AlbumsService extends PhotoListSyncService {

    public AlbumsService() {
        super(AlbumsService.class.getSimpleName());
    }

    @Override
    protected String getUrl(Intent intent) {
        return String.format(Locale.US, ApiUrls.getPhotosListUrl(),
                GOLocaleManager.GOLocaleManagerCompanion.obtain(this).getLanguageIndex(), "");
    }

    @Override
    protected Uri getUri(Intent intent) {
        return MultimediaContract.AlbumColumns.albumsUri;
    }

    @Override
    protected ContentValues toValues(JSONObject album) {
        ContentValues values = new ContentValues();
        values.put("title", album.optString("title"));
        values.put("subtitle", album.optString("subtitle"));
        values.put("image_url", album.optString("image_url"));
        values.put("nb_photos", album.optInt("nb_photos"));
        values.put("can_comment", album.optInt("can_comment"));
        values.put("can_upload", album.optInt("can_upload"));
        return values;
    }
}
