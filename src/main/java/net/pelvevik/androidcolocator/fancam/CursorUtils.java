package net.pelvevik.androidcolocator.fancam;

import android.database.Cursor;

import java.util.Date;

import net.pelvevik.androidcolocator.sql.DatabaseQueries;

/**
 * Reads the current row's columns by alias. An alias the cursor does not have throws
 * IllegalArgumentException, except in getString and the dates read through it, which give null.
 */
public class CursorUtils {

    private CursorUtils() {
    }

    public static int getInt(Cursor cursor, String alias) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(alias));
    }

    /** The text, or null when the column is NULL or the cursor has no such column. */
    public static String getString(Cursor cursor, String alias) {
        int index = cursor.getColumnIndex(alias);
        return index < 0 ? null : cursor.getString(index);
    }

    /** The text, or null when the column is NULL. */
    public static String getNullableString(Cursor cursor, String alias) {
        return cursor.getString(cursor.getColumnIndexOrThrow(alias));
    }

    /** The number, or null when the column is NULL. */
    public static Double getDouble(Cursor cursor, String alias) {
        int index = cursor.getColumnIndexOrThrow(alias);
        return cursor.isNull(index) ? null : cursor.getDouble(index);
    }

    /** True for any non-zero value. */
    public static boolean getBoolean(Cursor cursor, String alias) {
        return getInt(cursor, alias) != 0;
    }

    public static boolean isNull(Cursor cursor, String alias) {
        return cursor.isNull(cursor.getColumnIndexOrThrow(alias));
    }

    /** A 'YYYY-MM-DD' column; null when NULL or unreadable. */
    public static Date getDate(Cursor cursor, String alias) {
        return DatabaseQueries.parseDate(getString(cursor, alias));
    }

    /** A 'HH:MM:SS' column; null when NULL or unreadable. */
    public static Date getTime(Cursor cursor, String alias) {
        return DatabaseQueries.parseTime(getString(cursor, alias));
    }

    /** A 'YYYY-MM-DD HH:MM:SS' column; null when NULL or unreadable. */
    public static Date getDateTime(Cursor cursor, String alias) {
        return DatabaseQueries.parseTimestamp(getString(cursor, alias));
    }
}
