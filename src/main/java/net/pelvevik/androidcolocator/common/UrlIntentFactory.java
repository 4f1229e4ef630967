package net.pelvevik.androidcolocator.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.pelvevik.androidcolocator.navigation.ActivityLauncher;
import net.pelvevik.androidcolocator.web.WebContentFragment;

/**
 * Helper class to create an Intent for a given url
 */
public class UrlIntentFactory {
    private static String normalizeUrl(final String url) throws UnsupportedEncodingException {
        if (null == url || url.isEmpty()) {
            return null;
        }
        String newUrl = URLDecoder.decode(url, "utf-8");
        if (!newUrl.matches("^.*://.*")) {
            newUrl = "http://" + newUrl;
        }
        return newUrl;
    }

    /**
     * The web screen gets the normalized URL (null for empty input) and the first-load flag; null
     * is returned only on an encoding failure.
     */
    public static ActivityLauncher.NavigationTarget createWebPageTarget(final Context context, final String url, final boolean firstLoad) {
        try {
            String location = normalizeUrl(url);
            Bundle bundle = new Bundle();
            bundle.putString("com.allevan.android.goevent.extra.URL", location); //$NON-NLS-1$
            bundle.putBoolean("com.allevan.android.goevent.extra.ARGS_FIRST_LOAD_IN_WEBVIEW", firstLoad); //$NON-NLS-1$
            return new ActivityLauncher.NavigationTarget(WebContentFragment.class, bundle);
        } catch (UnsupportedEncodingException ignored) {
            //do nothing
        }
        return null;
    }

    public static Intent createUrlIntent(final Context context, final String url) {
        if (null == url || url.isEmpty()) {
            return null;
        }
        try {
            String location = normalizeUrl(url);
            if (url.startsWith("intent://")) {
                return IntentUriParser.INSTANCE.parse(context, url);
            } else {
                return new Intent(Intent.ACTION_VIEW, Uri.parse(location));
            }
        } catch (UnsupportedEncodingException ignored) {
            //do nothing
        }
        return null;
    }
}
