package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * The user's settings that the app's background work follows.
 */
public class SettingsManager {

    private static SettingsManager instance;

    private final Context context;

    private SettingsManager(Context context) {
        this.context = context;
    }

    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Alerts before the favourite shows come while the favourites reminder is on. */
    public boolean areAlertsEnabled() {
        return ReminderManager.getInstance(context).isEnabled();
    }
}
