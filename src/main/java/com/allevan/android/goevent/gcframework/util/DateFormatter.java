package com.allevan.android.goevent.gcframework.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times written out in the user's locale. Each format is named by its date skeleton;
 * times follow the device's 12 or 24 hour setting.
 */
public class DateFormatter {

    public enum Format {
        EEE("EEE"),
        EEEdMMM("EEEdMMM"),
        EEEdMMMM("EEEdMMMM"),
        dMMM("dMMM"),
        HHmm(null),
        EEEEdMMMMyyyyHHmm("EEEEdMMMMyyyy");

        /** The date part's skeleton; null for a time alone. */
        private final String dateSkeleton;

        Format(String dateSkeleton) {
            this.dateSkeleton = dateSkeleton;
        }
    }

    private final Context context;

    private DateFormatter(Context context) {
        this.context = context;
    }

    public static DateFormatter getInstance(Context context) {
        return new DateFormatter(context);
    }

    /** The time of the date, in the device's time format. */
    public String format(Date date) {
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    public static String format(Context context, Format format, Date date) {
        if (format.dateSkeleton == null) {
            return getInstance(context).format(date);
        }
        Locale locale = Locale.getDefault();
        // The best pattern is ICU's (stand-alone fields such as "ccc"), which only ICU's formatter reads.
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, format.dateSkeleton);
        String text = new android.icu.text.SimpleDateFormat(pattern, locale).format(date);
        if (format == Format.EEEEdMMMMyyyyHHmm) {
            text = text + " " + getInstance(context).format(date);
        }
        return text;
    }

    /** The weekday's full name, e.g. "Saturday". */
    public static String formatDayName(Context context, Date date) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    /**
     * The start and end times joined, e.g. "18:00 - 19:30", the end left out when there is none.
     * The row's dates come along with the times; only the times are written.
     */
    public static String formatTimeRange(Context context, Date startDate, Date startTime, Date endDate, Date endTime, Date refDate) {
        StringBuilder sb = new StringBuilder(format(context, Format.HHmm, startTime));
        if (endTime != null) {
            sb.append(" - ").append(format(context, Format.HHmm, endTime));
        }
        return sb.toString();
    }

    /** False when either date is missing. */
    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** The date's milliseconds, 0 for no date. */
    public static long millisOf(Date date) {
        return date == null ? 0 : date.getTime();
    }

    public static Date addDays(Date date, long days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, (int) days);
        return calendar.getTime();
    }

    /** The day of date with the hour, minute and second of time. */
    public static Date combineDateAndTime(Date date, Date time) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar clock = Calendar.getInstance();
        clock.setTime(time);
        day.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, clock.get(Calendar.SECOND));
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }
}
