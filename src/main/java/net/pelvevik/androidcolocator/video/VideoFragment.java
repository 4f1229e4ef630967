/*
 * Shows a web page whose URL comes from configuration, inside a shared web content fragment. It
 * fills the fragment's loading and error view with configured strings and retains the instance
 * across configuration changes. Its web view client keeps links to youtube.com inside the web view
 * and hands every other link to the base client.
 */
package net.pelvevik.androidcolocator.video;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.web.WebContentFragment;

public class VideoFragment extends WebContentFragment {

    @Override
    protected String getWebUrl() {
        // The URL is read fresh from the config key each time the base fragment asks for it.
        ConfigManager2 configManager = ConfigManager2.getInstance(getContext());
        return configManager.getString("video_webview_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Keep the fragment instance across configuration changes.
        setRetainInstance(true);

        // Strings are read through the application context rather than the activity.
        Context appContext = getActivity().getApplicationContext();
        ConfigManager config = ConfigManager.getInstance(appContext);

        /* Set Stateful View Configurations */
        StatefulView statefulView = (StatefulView) root.findViewById(R.id.stateful_view);
        statefulView.setLoadingText(config.getString(110));
        statefulView.setErrorTitle(config.getString(112));
        statefulView.setErrorSubtitle(config.getString(50702));
        statefulView.setErrorImageResource("design_general_empty");

        return root;
    }

    @Override
    protected WebViewClient getWebContentViewClient() {
        return new VideoWebViewClient();
    }

    protected class VideoWebViewClient extends WebContentClient {

        protected VideoWebViewClient() {
            super();
        }

        /**
         * Returning false lets the WebView load the URL itself. The test is a substring match, so
         * any URL containing youtube.com, even in its query, stays here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            if (!s.contains("youtube.com"))
                return super.shouldOverrideUrlLoading(webView, s);

            return false;
        }
    }
}
