package com.allevan.android.goevent.goframework.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URIs for the feed content provider.
 */
public class FeedContract {

    public static final String authority;

    private static final Uri baseUri;

    static {
        // The authority is fixed here and must match the one the feed provider registers, or
        // resolving these URIs fails.
        authority = "com.allevan.android.summerfest" + ".feed";
        baseUri = Uri.parse("content://" + authority);
    }


    /**
     * Constants related to the RSS table
     */
    public static class RssColumns implements BaseColumns {

        public static final Uri rssUri = baseUri.buildUpon().appendPath("rss").build();
    }


    /**
     * Constants related to the TWEET table
     */
    public static class TweetColumns implements BaseColumns {

        public static final Uri tweetsUri = baseUri.buildUpon().appendPath("tweets").build();

        /**
         * @return The URI to access a Tweet. In case of an invalid ID, returns null.
         */
        public static Uri tweetUri(long tweetId) {
            // Negative IDs give null rather than a URI; zero is accepted.
            if (tweetId < 0) return null;

            return ContentUris.withAppendedId(tweetsUri, tweetId);
        }
    }
}
