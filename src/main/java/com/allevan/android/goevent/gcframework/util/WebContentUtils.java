package com.allevan.android.goevent.gcframework.util;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.ThemeManager;

import java.util.Locale;

/** Turns an HTML body into a page in the app's text colour. */
public final class WebContentUtils {

    public interface Callback {
        void onWebContentPrepared(String content);
    }

    private WebContentUtils() {
    }

    public static void prepareWebContent(Context context, String content, Callback callback) {
        int textColor = ThemeManager.getInstance(context).getColor("text");
        callback.onWebContentPrepared(String.format(Locale.US, "<html><body style=\"color:#%06X\">%s</body></html>",
                textColor & 0xFFFFFF, content == null ? "" : content));
    }
}
