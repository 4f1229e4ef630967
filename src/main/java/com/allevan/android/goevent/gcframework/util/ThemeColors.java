package com.allevan.android.goevent.gcframework.util;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.ThemeManager;

import java.util.Locale;

/**
 * Theme colours written for HTML pages.
 */
public class ThemeColors {

    /** The theme colour of that name as "#rrggbb". */
    public static String getHtmlColor(Context context, String name) {
        return String.format(Locale.US, "#%06x", ThemeManager.getInstance(context).getColor(name) & 0xffffff);
    }
}
