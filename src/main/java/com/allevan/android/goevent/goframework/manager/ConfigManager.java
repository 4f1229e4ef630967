package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.allevan.android.summerfest.R;

import java.util.Locale;

/**
 * The project's texts and config values by numeric id, as the TEXTS table of the schedule
 * database holds them for the current language.
 */
public class ConfigManager implements CacheFlushable {

    private static ConfigManager instance;

    private final SparseArray<String> values = new SparseArray<>();

    private Context appContext;

    /** Texts that the code names instead of giving an id; each is the app's string of that name. */
    public enum StringKey {
        ordering_majority_ordering_title(R.string.ordering_majority_ordering_title);

        final int resId;

        StringKey(int resId) {
            this.resId = resId;
        }
    }

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager();
        }
        if (instance.appContext == null && context != null) {
            instance.appContext = context.getApplicationContext();
        }
        return instance;
    }

    /** The text with this id, for callers without a context; empty before the texts are loaded. */
    public static String text(int id) {
        ConfigManager manager = instance;
        return manager == null ? "" : manager.getString(id);
    }

    /** Replaces the texts with those of the database's TEXTS table. */
    public synchronized void load(SQLiteDatabase database) {
        values.clear();
        try (Cursor cursor = database.rawQuery("SELECT foreign_id, value FROM TEXTS", null)) {
            while (cursor.moveToNext()) {
                values.put(cursor.getInt(0), cursor.getString(1));
            }
        }
    }

    /** The value with this id, or null when the project has none. */
    public synchronized String getValue(int id) {
        return values.get(id);
    }

    /** The text with this id, empty when the project has none. */
    public String getString(int id) {
        String value = getValue(id);
        return value == null ? "" : value;
    }

    public String getString(StringKey key) {
        return appContext == null ? "" : appContext.getString(key.resId);
    }

    public CharSequence getText(int id) {
        return getString(id);
    }


    /** The text with this id used as a format, e.g. "%1$d photos". */
    public String formatText(int id, Object... args) {
        return String.format(Locale.getDefault(), getString(id), args);
    }

    /** The text holds one form; the quantity is only one of the format arguments. */
    public String getQuantityString(int id, int quantity, Object... args) {
        return formatText(id, args);
    }

    /** The content page stored under the id (an HTML body), or null when there is none. */
    public String getContent(int id, int type, Context context) {
        return getValue(id);
    }

    @Override
    public synchronized void flush(Context context) {
        values.clear();
    }
}
