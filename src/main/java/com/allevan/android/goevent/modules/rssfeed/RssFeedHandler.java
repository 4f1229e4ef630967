package com.allevan.android.goevent.modules.rssfeed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.allevan.android.goevent.goframework.provider.FeedContract;

import net.pelvevik.androidcolocator.sql.DatabaseQueries;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads an RSS 2.0 feed: each item's title, description, content:encoded, link, pubDate and image
 * enclosure (or media:thumbnail). Items are stored under rss_type = abs(url.hashCode()); an item
 * whose link is already stored for that feed is not stored again.
 */
public class RssFeedHandler implements FeedHandler {

    private final String url;

    public RssFeedHandler(Context context, String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int parse(InputStream inStream, ContentResolver resolver) throws Exception {
        final String rssType = String.valueOf(Math.abs(url.hashCode()));
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(inStream, null);

        int nbNewItems = 0;
        ContentValues item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("item".equals(name)) {
                    item = new ContentValues();
                    item.put("rss_type", rssType);
                } else if (item != null) {
                    if ("enclosure".equals(name) || "media:thumbnail".equals(name) || "media:content".equals(name)) {
                        String type = parser.getAttributeValue(null, "type");
                        String imageUrl = parser.getAttributeValue(null, "url");
                        if (imageUrl != null && (type == null || type.startsWith("image")) && !item.containsKey("image")) {
                            item.put("image", imageUrl);
                            item.put("thumbnail", imageUrl);
                        }
                    } else if ("title".equals(name)) {
                        item.put("title", parser.nextText());
                    } else if ("description".equals(name)) {
                        item.put("subtitle", parser.nextText());
                    } else if ("content:encoded".equals(name)) {
                        item.put("content", parser.nextText());
                    } else if ("link".equals(name)) {
                        item.put("link", parser.nextText().trim());
                    } else if ("pubDate".equals(name)) {
                        Date date = parseDate(parser.nextText().trim());
                        if (date != null) {
                            item.put("date", DatabaseQueries.formatDateTime(date));
                        }
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
                if (!isStored(resolver, rssType, item.getAsString("link"))) {
                    resolver.insert(FeedContract.RssColumns.rssUri, item);
                    nbNewItems++;
                }
                item = null;
            }
        }
        return nbNewItems;
    }

    private static boolean isStored(ContentResolver resolver, String rssType, String link) {
        if (link == null) {
            return false;
        }
        try (Cursor cursor = resolver.query(FeedContract.RssColumns.rssUri, new String[]{"_id"},
                "rss_type=? AND link=?", new String[]{rssType, link}, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }

    /** An RFC 822 date, as RSS gives pubDate; null when unreadable. */
    private static Date parseDate(String value) {
        for (String format : new String[]{"EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z"}) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(value);
            } catch (java.text.ParseException e) {
                // Next format
            }
        }
        return null;
    }
}
