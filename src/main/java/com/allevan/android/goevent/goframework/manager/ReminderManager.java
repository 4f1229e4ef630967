package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;

import com.allevan.android.goevent.goframework.firebase.messaging.MessagingHelper;

import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import net.pelvevik.androidcolocator.sql.DatabaseQueries;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The reminder of the user's favourites: how many minutes before a show it comes, -1 when it is off.
 */
public class ReminderManager {

    private static final String REMINDER_TIME_KEY = "reminder_delay";

    private static ReminderManager instance;

    private final Context context;
    private final PreferenceStore preferences;

    private ReminderManager(Context context) {
        this.context = context;
        preferences = new PreferenceStore("goevent", context);
    }

    public static synchronized ReminderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Minutes before the show, -1 when reminders are off; the user's delay wins over the project's default. */
    public long getReminderTime() {
        return preferences.getLong(REMINDER_TIME_KEY, getDefaultAlertTime());
    }

    /** The project's default delay; a missing or non-numeric value gives -1, reminders off. */
    public long getDefaultAlertTime() {
        try {
            return Long.parseLong(ConfigManager2.getInstance(context).getString("feature_fav_reminder_default_delay"));
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    public void setReminderTime(long minutes) {
        preferences.edit().putLong(REMINDER_TIME_KEY, minutes).apply();
    }

    public boolean isEnabled() {
        return getReminderTime() != -1L;
    }

    /**
     * Sets the reminder alarm of a favourite show (Shows._id), the delay before its start; none
     * while reminders are off, or when the start is unknown or the reminder time has passed.
     */
    public void scheduleShowReminder(int showId) {
        if (!isEnabled()) {
            return;
        }
        Cursor cursor = DatabaseManager.getInstance(context).getDatabase().rawQuery(
                "SELECT DATETIME(date_start, time_start) FROM Shows WHERE _id = ?", new String[]{String.valueOf(showId)});
        try {
            Date start = cursor.moveToFirst() ? DatabaseQueries.parseTimestamp(cursor.getString(0)) : null;
            long triggerAt = start == null ? 0L : start.getTime() - getReminderTime() * 60000L;
            if (triggerAt > System.currentTimeMillis()) {
                MessagingHelper.setAlarm(context, "shows", showId, triggerAt);
            }
        } finally {
            cursor.close();
        }
    }

    /** The delay in words of the current language, e.g. "1 hour, 30 minutes". */
    public static String formatReminder(Context context, long minutes) {
        List<Measure> measures = new ArrayList<>();
        long hours = minutes / 60;
        long rest = minutes % 60;
        if (hours > 0) {
            measures.add(new Measure(hours, MeasureUnit.HOUR));
        }
        if (rest > 0 || hours == 0) {
            measures.add(new Measure(rest, MeasureUnit.MINUTE));
        }
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return MeasureFormat.getInstance(locale, MeasureFormat.FormatWidth.WIDE)
                .formatMeasures(measures.toArray(new Measure[0]));
    }
}
