/*
 * Each constant supplies both the address its feed is fetched from and the handler that parses it,
 * so callers pass only a FeedType and ask it for either. RSS_2 reads its address from
 * configuration, while GO_MANAGER_NEWS fills an API template with the current language index.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;

import net.pelvevik.androidcolocator.common.ApiUrls;

import java.util.Locale;

public enum FeedType {
    RSS_2 {
        @Override
        public String getUrl(Context context) {
            String url = ConfigManager2.getInstance(context).getString("rss_url");

            // A missing config entry becomes an empty string, so this method never returns null.
            return (url != null) ? url : "";
        }

        @Override
        public FeedHandler getHandler(Context context) {
            return new RssFeedHandler(context, getUrl(context));
        }
    },
    GO_MANAGER_NEWS {
        @Override
        public String getUrl(Context context) {
            return String.format(Locale.US, ApiUrls.getNewsRssUrl(), GOLocaleManager.GOLocaleManagerCompanion.obtain(context).getLanguageIndex(), "");
        }

        @Override
        public FeedHandler getHandler(Context context) {
            return new ManagerNewsHandler(getUrl(context));
        }
    };

    public abstract String getUrl(Context context);
    public abstract FeedHandler getHandler(Context context);
}
