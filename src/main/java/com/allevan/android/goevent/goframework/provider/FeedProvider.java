package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the news feeds that RssService downloads, one rss table for every feed; rss_type tells
 * the feeds apart.
 */
public class FeedProvider extends ContentProvider {

    private static final String TABLE_RSS = "rss";

    /** The columns the news list reads, by position. */
    public static class RssProjection {
        public static final String[] PROJECTION = {
                "_id", "title", "subtitle", "thumbnail", "image", "content", "link", "rss_type", "date", "important"
        };
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "feed.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE rss (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, subtitle TEXT, thumbnail TEXT, "
                        + "image TEXT, content TEXT, link TEXT, rss_type INTEGER, date TEXT, important INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE_RSS, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), FeedContract.RssColumns.rssUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE_RSS, null, values);
        getContext().getContentResolver().notifyChange(FeedContract.RssColumns.rssUri, null);
        return Uri.withAppendedPath(FeedContract.RssColumns.rssUri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE_RSS, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(FeedContract.RssColumns.rssUri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE_RSS, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(FeedContract.RssColumns.rssUri, null);
        return count;
    }
}
