package com.allevan.android.goevent.modules.rssfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.pelvevik.androidcolocator.testing.TestViews.collectTexts;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;

import net.pelvevik.androidcolocator.navigation.ActivityLauncher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The news list: it starts RssService on its feed (config rss_url, here a local server), which
 * stores the feed's items, and then lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class RssListTest {

    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<rss version=\"2.0\"><channel><title>Festival news</title>"
            + "<item><title>Gates open at noon</title><description>Bring water</description>"
            + "<link>https://news.example/gates</link><pubDate>Thu, 23 Jun 2022 10:00:00 +0000</pubDate></item>"
            + "</channel></rss>";

    @Test
    public void theNewsListShowsTheFeedsItems() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(FEED).setHeader("Content-Type", "application/rss+xml"));
            server.start();
            Application app = RuntimeEnvironment.getApplication();
            ConfigManager2.getInstance(app).load(new JSONObject().put("rss_url", server.url("/news/rss.xml").toString()));

            Intent intent = ActivityLauncher.intentFor(app, RssListFragment.class, new Bundle());
            try (ActivityController<GOOneFragmentActivity> controller = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup()) {
                shadowOf(Looper.getMainLooper()).idle();

                // The list asked for its sync; the host runs the service with that intent.
                Intent sync = shadowOf(app).getNextStartedService();
                assertNotNull(sync);
                assertEquals(RssService.class.getName(), sync.getComponent().getClassName());
                Robolectric.buildIntentService(RssService.class, sync).create().handleIntent();
                assertEquals("/news/rss.xml", server.takeRequest().getPath());

                ListView list = controller.get().findViewById(android.R.id.list);
                List<String> texts = new ArrayList<>();
                for (int i = 0; i < 50 && texts.isEmpty(); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                    list.layout(0, 0, 1080, 1920);
                    if (list.getAdapter().getCount() > 0) {
                        collectTexts(list, texts);
                    }
                }
                assertEquals(1, list.getAdapter().getCount());
                assertEquals(View.VISIBLE, list.getVisibility());
                assertTrue(texts.toString(), texts.contains("Gates open at noon"));
            }
        }
    }
}
