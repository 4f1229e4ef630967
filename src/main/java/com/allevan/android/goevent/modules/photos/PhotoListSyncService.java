package com.allevan.android.goevent.modules.photos;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.allevan.android.goevent.gcframework.util.GCSyncService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a JSON list from the photos server and replaces the rows of one multimedia table with
 * it, telling the caller's receiver how many of its ids are new (48879 started, 51966 done,
 * 57005 failed, as every GCSyncService).
 */
abstract class PhotoListSyncService extends GCSyncService {

    PhotoListSyncService(String name) {
        super(name);
    }

    /** The list's address. */
    protected abstract String getUrl(Intent intent);

    /** The provider rows that the list replaces. */
    protected abstract Uri getUri(Intent intent);

    /** The row of one list item; its goevent_id is set from the item's id. */
    protected abstract ContentValues toValues(JSONObject item);

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
        if (receiver != null) {
            receiver.send(48879, Bundle.EMPTY);
        }
        try (Response response = getHttpClient().newCall(new Request.Builder().url(getUrl(intent)).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("Http error " + response.code());
            }
            JSONArray items = new JSONArray(response.body().string());
            Uri uri = getUri(intent);
            Set<String> known = new HashSet<>();
            try (Cursor cursor = getContentResolver().query(uri, new String[]{"goevent_id"}, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    known.add(cursor.getString(0));
                }
            }
            getContentResolver().delete(uri, null, null);
            int newItems = 0;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ContentValues values = toValues(item);
                values.put("goevent_id", item.getString("id"));
                values.put("sort_order", i);
                getContentResolver().insert(uri, values);
                if (!known.contains(item.getString("id"))) {
                    newItems++;
                }
            }
            if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS", newItems);
                receiver.send(51966, bundle);
            }
        } catch (Exception e) {
            if (receiver != null) {
                Bundle errorBundle = new Bundle();
                errorBundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", e.toString());
                receiver.send(57005, errorBundle);
            }
        }
    }
}
