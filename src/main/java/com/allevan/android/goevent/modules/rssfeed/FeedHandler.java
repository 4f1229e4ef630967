package com.allevan.android.goevent.modules.rssfeed;

import android.content.ContentResolver;

import java.io.InputStream;

/**
 * Reads one news feed: where it is, and how its download is stored in the feed provider.
 */
public interface FeedHandler {

    String getUrl();

    /** Stores the feed's items and returns how many were not stored before. */
    int parse(InputStream inStream, ContentResolver resolver) throws Exception;
}
