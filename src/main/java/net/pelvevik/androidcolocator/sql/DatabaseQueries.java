package net.pelvevik.androidcolocator.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.pelvevik.androidcolocator.filter.FilterResult;

/**
 * Runs the content queries on the schedule database and converts its date and time texts
 * ('YYYY-MM-DD', 'HH:MM:SS' and 'YYYY-MM-DD HH:MM:SS').
 */
public class DatabaseQueries {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DatabaseQueries() {
    }

    /** Runs the query; the caller closes the cursor. */
    public static Cursor query(SQLiteDatabase db, String sql) {
        return db.rawQuery(sql, null);
    }

    /**
     * Fills the query's ##TAG_FILTER## with the filter's condition (the query already has a WHERE
     * clause) and its ##SORT_ORDER## with the sort order when one is given.
     */
    public static String applyTagFilter(String query, FilterResult filter, String sortOrder) {
        String result = query;
        if (filter != null) {
            result = filter.applyToQuery(result, true);
        }
        if (result != null && sortOrder != null) {
            result = result.replace("##SORT_ORDER##", sortOrder);
        }
        return result;
    }

    /** The date and time in the form the database compares, e.g. "2022-06-23 20:30:00". */
    public static String formatDateTime(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }

    /** A 'YYYY-MM-DD' text as the start of that day; null when empty or unreadable. */
    public static Date parseDate(String value) {
        return parse(value, DATE_FORMAT);
    }

    /** A 'HH:MM:SS' text as that time on 1 January 1970; null when empty or unreadable. */
    public static Date parseTime(String value) {
        return parse(value, TIME_FORMAT);
    }

    /**
     * A 'YYYY-MM-DD HH:MM:SS' text, or a time column's 'HH:MM:SS' read as by parseTime; null when
     * empty or unreadable.
     */
    public static Date parseTimestamp(String value) {
        Date timestamp = parse(value, DATE_TIME_FORMAT);
        return timestamp != null ? timestamp : parseTime(value);
    }

    private static Date parse(String value, String format) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
