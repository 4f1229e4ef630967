package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the photo albums and their photos that AlbumsService and PhotosService download
 * (MultimediaContract: albums, albums/<id>/photos, photos).
 */
public class MultimediaProvider extends ContentProvider {

    private static final int ALBUMS = 1;
    private static final int ALBUM_PHOTOS = 2;
    private static final int PHOTOS = 3;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        matcher.addURI(MultimediaContract.multimediaAuthority, "albums", ALBUMS);
        matcher.addURI(MultimediaContract.multimediaAuthority, "albums/#/photos", ALBUM_PHOTOS);
        matcher.addURI(MultimediaContract.multimediaAuthority, "photos", PHOTOS);
        helper = new SQLiteOpenHelper(getContext(), "multimedia.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, goevent_id TEXT UNIQUE, title TEXT, "
                        + "subtitle TEXT, image_url TEXT, nb_photos INTEGER, can_comment INTEGER, can_upload INTEGER, sort_order INTEGER)");
                db.execSQL("CREATE TABLE photos (_id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER, goevent_id TEXT, "
                        + "thumbnail_url TEXT, image_url TEXT, title TEXT, datetime TEXT, author TEXT, sort_order INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String table(Uri uri) {
        return matcher.match(uri) == ALBUMS ? "albums" : "photos";
    }

    /** An album's photos are the photos rows whose album_id is the id in the uri. */
    private String select(Uri uri, String selection) {
        if (matcher.match(uri) != ALBUM_PHOTOS) {
            return selection;
        }
        String album = "album_id = " + Long.parseLong(uri.getPathSegments().get(1));
        return selection == null ? album : album + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, select(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) == ALBUM_PHOTOS) {
            values.put("album_id", Long.parseLong(uri.getPathSegments().get(1)));
        }
        long id = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), select(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, select(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
