package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import com.allevan.android.goevent.modules.multiproject.MultiProjectManager;

import net.pelvevik.androidcolocator.navigation.ActivityLauncher;

import java.util.Date;

/**
 * The feature the main screen opens: the first of the project's main URLs (the left menu's
 * features) that the app can open. The project gives one list for every date.
 */
public class FeatureResolver {

    private final Context context;

    private FeatureResolver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FeatureResolver from(Context context) {
        return new FeatureResolver(context);
    }

    /** Null when the project has no feature that opens. */
    public String resolve(Date date) {
        for (String url : MultiProjectManager.getMainUrlsValue().split(",")) {
            if (!url.trim().isEmpty() && ActivityLauncher.isAvailable(context, url.trim())) {
                return url.trim();
            }
        }
        return null;
    }
}
