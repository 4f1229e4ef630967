package com.allevan.android.goevent.modules.rssfeed;

/**
 * The GoManager news, which its server gives as an RSS feed (ApiUrls.newsRssUrl).
 */
public class ManagerNewsHandler extends RssFeedHandler {

    public ManagerNewsHandler(String url) {
        super(null, url);
    }
}
