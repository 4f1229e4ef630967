package net.pelvevik.androidcolocator.formatters;

import android.content.Context;

import net.pelvevik.androidcolocator.model.TypedMap;

/**
 * The time range of a show, e.g. "18:00 - 19:30", read from five columns in this order: start
 * date, start time, end date, end time and the festival day the show belongs to.
 */
public class WashingDateFormatter extends DateFormatter {

    private final String[] columns;

    public WashingDateFormatter(String[] columns) {
        this.columns = columns;
    }

    @Override
    public void append(Context context, StringBuilder sb, TypedMap row) {
        if (row.getTime(columns[1]) == null) {
            return;
        }
        sb.append(com.allevan.android.goevent.gcframework.util.DateFormatter.formatTimeRange(context,
                row.getDate(columns[0]), row.getTime(columns[1]),
                row.getDate(columns[2]), row.getTime(columns[3]),
                row.getDate(columns[4])));
    }
}
