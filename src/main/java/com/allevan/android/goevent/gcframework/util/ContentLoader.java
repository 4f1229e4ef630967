package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.summerfest.R;

/**
 * Loads an HTML body into a fragment's web view once the fragment's view is in place, then shows
 * the web view in place of the stateful view's loading state.
 */
public final class ContentLoader {

    private ContentLoader() {
    }

    public static void load(Context context, String html, Fragment fragment) {
        new Handler(Looper.getMainLooper()).post(() -> {
            View root = fragment.getView();
            if (root == null) {
                return;
            }
            WebView webView = root.findViewById(R.id.web_view);
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            webView.setVisibility(View.VISIBLE);
            ((StatefulView) root.findViewById(R.id.stateful_view)).setState(StatefulView.STATE_CONTENT);
        });
    }
}
